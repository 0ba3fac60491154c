// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
