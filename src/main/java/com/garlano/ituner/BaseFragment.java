/*
 * Declares an empty abstract class with no members, usable only as a common supertype.
 */
package com.garlano.ituner;

public abstract class BaseFragment {
}
