/*
 * Has no members and cannot be instantiated, because its only constructor is private.
 */
package com.elnonix.jamesibm;

public final class PaintingTest {
    private PaintingTest() {}
}
