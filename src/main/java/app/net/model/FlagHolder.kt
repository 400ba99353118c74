/*
 * Declares a class whose constructor takes a single Boolean flag.
 */
package app.net.model

class FlagHolder(flag:Boolean)
