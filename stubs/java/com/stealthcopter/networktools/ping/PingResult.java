package com.stealthcopter.networktools.ping;

/**
 * Stand-in for networktools' PingResult: the milliseconds that one ping took.
 */
public class PingResult {
    private final float timeTaken;

    public PingResult(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    public float getTimeTaken() {
        return timeTaken;
    }
}
