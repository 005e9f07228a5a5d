package config

/** The SDK's config and Moshi holder under the names the notification code imports. */
typealias SdkConfig = app.internal.BrimevioConfig
typealias JsonSerializer = app.internal.BrimevioMoshi
