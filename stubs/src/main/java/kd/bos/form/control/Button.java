// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form.control;

public class Button extends Control {
    public Button(String key) {
        super(key);
    }
}
