// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
