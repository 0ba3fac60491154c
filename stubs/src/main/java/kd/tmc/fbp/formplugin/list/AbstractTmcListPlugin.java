// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.formplugin.list;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractTmcListPlugin extends AbstractFormPlugin {
}
