/*
 * Raw ArrayList subtype with no added members, so it behaves like ArrayList.
 */
package com.selnovia.colordatingnew;

import java.util.ArrayList;

public class ArrayListParam extends ArrayList {
}
