/*
 * Stand-in for the protector's loader (its native library is not here). It binds nothing:
 * the protected classes get plain Java bodies instead.
 */
package miaomiaohuan0;

public class DtcLoader {
    public static void registerNativesForClass(int index, Class<?> clazz) {
    }
}
