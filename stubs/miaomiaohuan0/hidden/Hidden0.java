/*
 * Stand-in for the protector's hidden static-initialiser helper (its native library is not
 * here). It does nothing.
 */
package miaomiaohuan0.hidden;

public class Hidden0 {
    public static void special_clinit_0_170(Class<?> clazz) {
    }
}
