// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
