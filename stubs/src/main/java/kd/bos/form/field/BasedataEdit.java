// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

/** A reference field; its F7 lists the records of the entity it refers to. */
public class BasedataEdit extends Control {
    private final String entityName;
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public BasedataEdit(String key, String entityName) {
        super(key);
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getF7Listeners() {
        return f7Listeners;
    }
}
