/*
 * Declares an empty class with no members or behavior.
 */
package bit.lsi.sar.nsg.mousemenus;

public class PBMouseMenus {
}
