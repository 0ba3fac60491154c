/*
 * Drives the cfm_loanbill_bond list through the test host. With three ids selected, cost sharing
 * runs nothing and shows a tip that batch operations are not supported; with two ids, it runs and
 * then pushes. The bizdate filter defaults to this year, but is blank when the list opens with
 * bdim_bond_type_statistics.
 */
package kd.tmc.bdim.formplugin;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.host.FormView;
import kd.tmc.bdim.FormTestBase;

public class LoanBondListTest extends FormTestBase {
    @Test
    public void costShareRunsOnOneEntryAndPushes() {
        FormView list = list("cfm_loanbill_bond", null);
        list.selectEntries(1L, 11L, 12L);
        list.invokeOperation("costshare");
        // An empty list means the tip was raised before any operation was recorded.
        assertEquals(List.of(), list.getOperations());
        assertEquals("不支持批量操作，请重新选择数据。", last(list));

        list.selectEntries(1L, 11L);
        list.invokeOperation("costshare");
        assertEquals(List.of("costshare", "pushcostshare"), list.getOperations());
    }

    @Test
    public void bizdateDefaultIsClearedOnlyUnderTheTypeStatistics() {
        assertEquals(List.of("thisyear"), defaults(list("cfm_loanbill_bond", null), "bizdate"));
        assertEquals(List.of(""), defaults(list("cfm_loanbill_bond", "bdim_bond_type_statistics"), "bizdate"));
    }
}
