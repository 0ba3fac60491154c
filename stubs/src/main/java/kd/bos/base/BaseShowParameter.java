// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
