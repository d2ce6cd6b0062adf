/*
 * Prints a name followed by " @" and the CommonUtils.hashHex result for this instance, built once
 * on first use.
 */
package io.bidmachine.util

class TaggedName(private val name: String) {

    private val description_: String by lazy {
        name + " @" + CommonUtils.hashHex(this)
    }

    override fun toString(): String {
        return description_
    }
}
