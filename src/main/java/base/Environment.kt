package base

/**
 * The environment an SDK build is made for. Without a configured Sentry report interval, beta
 * builds report every 6 days and stable builds every 14; development and test builds have no
 * default interval.
 */
enum class Environment {
    DEVELOPMENT,
    BETA,
    STABLE,
    TEST
}
