/*
 * Plain mutable holder pairing a count with a boolean flag.
 */
package app.messagestore

class StatusPair(var count: Int, var flag: Boolean)
