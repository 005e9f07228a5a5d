/*
 * A message subtype that carries only its name.
 */
package push.fcm

class FcmRawMessage(name: String): FcmMessageBase(name)
