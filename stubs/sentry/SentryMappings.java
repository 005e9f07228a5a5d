package sentry;

import base.Environment;

/**
 * Stand-in for the when-mapping class Kotlin generates for BrimevioUtils.getSentryReportInterval:
 * {@link #ENVIRONMENT} gives, by Environment ordinal, the number of the when branch (1 DEVELOPMENT,
 * 2 BETA, 3 STABLE, 4 TEST).
 */
public final class SentryMappings {
    public static final int[] ENVIRONMENT = new int[Environment.values().length];

    static {
        ENVIRONMENT[Environment.DEVELOPMENT.ordinal()] = 1;
        ENVIRONMENT[Environment.BETA.ordinal()] = 2;
        ENVIRONMENT[Environment.STABLE.ordinal()] = 3;
        ENVIRONMENT[Environment.TEST.ordinal()] = 4;
    }

    private SentryMappings() {
    }
}
