package com.calrolia.ashuangyunli.baidu;

/**
 * The location service type that the order detail holds a field of; nothing creates one, the
 * detail screen drives its own LocationClient.
 */
public class LocationService {
}
