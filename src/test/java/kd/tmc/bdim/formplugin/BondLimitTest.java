/*
 * Exercises the bond-limit bill through its form, list and operations. It covers country choice by
 * region, the derived available amount and dates, copy and entry links, change-mode rules and
 * checks, and list filters and reservations. Each test stores its own limits and drives them with
 * post-backs and operations, then asserts fields, visibility and notifications.
 */
package kd.tmc.bdim.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.list.ListShowParameter;
import kd.tmc.bdim.FormTestBase;

public class BondLimitTest extends FormTestBase {
    private static final String LIMIT = "bdim_bond_limit";

    /**
     * Stores availamt already derived as total less used less advance, e.g. 1000, 300, 200 gives
     * 500.
     */
    private static DynamicObject limit(String status, String enable, String total, String used, String advance) {
        return save(LIMIT, "number", "L-" + status, "status", status, "enable", enable, "totalamt", dec(total),
                "usedamt", dec(used), "advanceamt", dec(advance), "availamt", dec(total).subtract(dec(used)).subtract(dec(advance)),
                "effectdate", date("2026-01-01"), "expirydate", date("2028-01-01"));
    }

    @Test
    public void countryFollowsTheRegion() {
        DynamicObject china = save("bd_country", "number", "CN");
        DynamicObject hk = save("bd_country", "number", "HK");
        DynamicObject mo = save("bd_country", "number", "MO");
        DynamicObject tw = save("bd_country", "number", "TW");
        DynamicObject us = save("bd_country", "number", "US");
        FormView bill = newForm(LIMIT);
        // A new bill starts in the mainland region, so country defaults to CN and the F7 offers
        // only CN.
        assertEquals(china.getPkValue(), pk(bill.getModel().getValue("country")));
        assertEquals(List.of(china.getPkValue()), pks(bill.selectF7("country", 0)));

        // Changing region clears the country and narrows the F7 to HK, MO and TW.
        bill.postBack("regions", 0, "hmt");
        assertNull(bill.getModel().getValue("country"));
        assertEquals(List.of(hk.getPkValue(), mo.getPkValue(), tw.getPkValue()), pks(bill.selectF7("country", 0)));

        // Overseas offers only US, the one stored code outside CN, HK, MO and TW.
        bill.postBack("regions", 0, "overseas");
        assertEquals(List.of(us.getPkValue()), pks(bill.selectF7("country", 0)));
        bill.postBack("regions", 0, "mainland");
        // Returning to mainland restores CN as the country.
        assertEquals(china.getPkValue(), pk(bill.getModel().getValue("country")));
    }

    @Test
    public void availableIsTotalLessUsedAndAdvance() {
        FormView bill = newForm(LIMIT);
        // Each amount post-back recomputes availamt: 1000 − 300 = 700, then 700 − 200 = 500.
        bill.postBack("totalamt", 0, dec("1000"));
        bill.postBack("usedamt", 0, dec("300"));
        assertEquals(dec("700"), bill.getModel().getValue("availamt"));
        bill.postBack("advanceamt", 0, dec("200"));
        assertEquals(dec("500"), bill.getModel().getValue("availamt"));
    }

    @Test
    public void effectDateSetsExpiryAndItsMinimum() {
        FormView bill = newForm(LIMIT);
        bill.postBack("effectdate", 0, "2026-03-01");
        // Expiry is expected two years after the effect date, and its earliest selectable date one
        // day after it.
        assertEquals(date("2028-03-01"), bill.getModel().getValue("expirydate"));
        assertEquals(date("2026-03-02"), bill.<DateEdit>getControl("expirydate").getMinDate());
    }

    @Test
    public void copyDropsEntryRowsAndLinkOpensTheReservingBill() {
        DynamicObject bond = save("cfm_loanbill_bond", "billno", "B-1");
        // Status A with advance 200 and one entry row pointing at the reserving bond bill.
        DynamicObject limit = limit("A", "1", "1000", "0", "200");
        row(limit, "entry", "limitbilltype", "cfm_loanbill_bond", "limitbillid", bond.getPkValue(), "limitadvanceamt", dec("200"));
        DataStore.save(limit);
        FormView bill = open(LIMIT, limit);

        // Copy opens a new form with the header amounts but no entry rows, while the source keeps
        // its single row.
        bill.invokeOperation("copy");
        assertEquals(0, bill.getShownForm().getModel().getEntryRowCount("entry"));
        assertEquals(dec("1000"), bill.getShownForm().getModel().getValue("totalamt"));
        assertEquals(1, bill.getModel().getEntryRowCount("entry"));

        // The row link opens the bill named by limitbilltype and limitbillid in view status on a
        // new main tab.
        bill.clickHyperLink("entry", 0);
        BillShowParameter shown = (BillShowParameter) bill.getShownForm().getFormShowParameter();
        assertEquals("cfm_loanbill_bond", shown.getFormId());
        assertEquals(bond.getPkValue(), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("B-1", bill.getShownForm().getModel().getValue("billno"));
    }

    @Test
    public void changeModeShowsOnlyUpdateAndUpdateChecksTheLimit() {
        // Used 300 plus advance 200 makes 500 the boundary the update check is tested against
        // below.
        DynamicObject limit = limit("C", "1", "1000", "300", "200");
        FormView list = list(LIMIT, null);
        list.select(limit.getPkValue());
        list.invokeOperation("change");
        FormView bill = list.getShownForm();
        // Change opens the bill in edit status, showing update and hiding audit, close-limit and
        // print.
        assertEquals(OperationStatus.EDIT, bill.getFormShowParameter().getStatus());
        assertTrue(bill.isVisible("bar_update"));
        assertFalse(bill.isVisible("bar_audit") || bill.isVisible("bar_closelimit") || bill.isVisible("bar_print"));
        assertTrue(bill.isEnabled("fs_baseinfo"));

        // An update with no edits is refused with the no-change message.
        bill.invokeOperation("update");
        assertEquals("数据没有发生变化，不需要保存。", last(bill));
        // An expiry equal to the effect date is refused, so the effect date must be strictly
        // earlier.
        bill.postBack("expirydate", 0, "2026-01-01");
        bill.invokeOperation("update");
        assertEquals("生效日期必须小于失效日期。", last(bill));
        bill.postBack("expirydate", 0, "2028-06-30");
        bill.postBack("totalamt", 0, dec("499.99"));
        bill.invokeOperation("update");
        // 499.99 is refused and 500 accepted below, so a total equal to used plus advance passes.
        assertEquals("总额度必须大于已用额度加上预占额度。", last(bill));
        // Refused updates record no operation; only the accepted one appears.
        assertEquals(List.of(), bill.getOperations());
        bill.postBack("totalamt", 0, dec("500"));
        bill.invokeOperation("update");
        assertEquals(List.of("update"), bill.getOperations());
    }

    @Test
    public void baseInfoIsEditableOnlyWhileSaved() {
        // Status A leaves base info editable and hides update; status C locks base info.
        FormView saved = open(LIMIT, limit("A", "1", "1000", "0", "0"));
        assertTrue(saved.isEnabled("fs_baseinfo"));
        assertFalse(saved.isVisible("bar_update"));
        assertFalse(open(LIMIT, limit("C", "1", "1000", "0", "0")).isEnabled("fs_baseinfo"));
    }

    @Test
    public void listFiltersDependOnTheOpener() {
        FormView list = list(LIMIT, null);
        // Without a parent form the list has no org default and defaults status to A and B; under
        // the convert form it defaults to C.
        assertEquals(List.of(), defaults(list, "org.name"));
        assertEquals(List.of("A", "B"), defaults(list, "status"));
        assertEquals(List.of("C"), defaults(list(LIMIT, "bdim_bondlimit_convert"), "status"));
    }

    @Test
    public void listUnderAReservingBillShowsItsReservationAsAvailable() {
        DynamicObject bond = save("cfm_loanbill_bond", "billno", "B-1");
        DynamicObject other = limit("C", "1", "2000", "0", "100");
        DynamicObject limit = limit("C", "1", "1000", "0", "200");
        // Two rows reserve 150 for an unrelated bill id and 50 for this bond, on a limit whose
        // stored advance is 200.
        row(limit, "entry", "limitbillid", 999L, "limitadvanceamt", dec("150"));
        row(limit, "entry", "limitbillid", bond.getPkValue(), "limitadvanceamt", dec("50"));
        DataStore.save(limit);
        FormView bondBill = open("cfm_loanbill_bond", bond);
        // Listed from the bond bill, advance drops this bond's own reservation (200 − 50 = 150)
        // and available becomes 1000 − 150 = 850; a limit with no row for the bond keeps its
        // advance of 100.
        bondBill.showForm(new ListShowParameter() {{ setBillFormId(LIMIT); }});
        DynamicObjectCollection rows = bondBill.getShownForm().getData();
        assertEquals(other.getPkValue(), rows.get(0).getPkValue());
        assertEquals(dec("100"), rows.get(0).getBigDecimal("advanceamt"));
        assertEquals(dec("150"), rows.get(1).getBigDecimal("advanceamt"));
        assertEquals(dec("850"), rows.get(1).getBigDecimal("availamt"));
        // The plain list still shows the stored advance of 200.
        assertEquals(dec("200"), list(LIMIT, null).getData().get(1).getBigDecimal("advanceamt"));
    }

    @Test
    public void changeIsRefusedUnlessAuditedEnabledAndInUse() {
        // Each case breaks one condition: status B, disabled, or nothing used or reserved. Change
        // is refused with no form shown.
        for (DynamicObject limit : List.of(limit("B", "1", "1000", "300", "0"), limit("C", "0", "1000", "300", "0"),
                limit("C", "1", "1000", "0", "0"))) {
            FormView list = list(LIMIT, null);
            list.select(limit.getPkValue());
            list.invokeOperation("change");
            assertTrue(last(list).startsWith("只有状态为已审核"));
            assertNull(list.getShownForm());
        }
        FormView list = list(LIMIT, null);
        // An advance of 1 with nothing used counts as in use, and the opened form carries
        // fromchange=true.
        list.select(limit("C", "1", "1000", "0", "1").getPkValue());
        list.invokeOperation("change");
        assertEquals("true", list.getShownForm().getFormShowParameter().getCustomParam("fromchange"));
    }
}
