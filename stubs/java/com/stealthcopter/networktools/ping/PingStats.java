package com.stealthcopter.networktools.ping;

/**
 * Stand-in for networktools' PingStats: handed to onFinished when all pings are done; its callers
 * read nothing from it.
 */
public class PingStats {
}
