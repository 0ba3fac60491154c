// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
