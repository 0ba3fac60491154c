// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
