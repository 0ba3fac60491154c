/*
 * Drives the cost-share bill, opened with values pushed from a bond, through its amortization
 * modes. Setup stores a bond issued at 98 per 100 face with a 4.2 rate adjustment, plus three fee
 * bills, two of them on that bond totalling 5000. It then pushes a two-year loan of 1,000,000 at
 * 3.5. push picks interest or straight-line sharing, and the tests check the fee total, schedule
 * rows, adjustments, confirmations and head copies.
 */
package kd.tmc.bdim.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.DataStore;
import kd.bos.host.FormHost;
import kd.bos.host.FormView;
import kd.tmc.bdim.FormTestBase;

public class CostShareTest extends FormTestBase {
    private DynamicObject bond;
    /**
     * Values handed to the new form; setup fills them and a test may override one before push.
     */
    private final Map<String, Object> pushed = new HashMap<>();

    @Before
    public void storeBond() {
        DynamicObject org = save("bos_org", "name", "Org");
        DynamicObject cny = save("bd_currency", "number", "CNY", "amtprecision", 2);
        bond = save("cfm_loanbill_bond", "publishprice", dec("98"), "ticketamt", dec("100"));
        row(bond, "rateadjust_entry", "ra_yearrate", dec("4.2"));
        DataStore.save(bond);
        save("cfm_feebill", "sourcebillid", bond.getPkValue(), "org", org, "currency", cny, "biztype", "bond", "amount", dec("3000"));
        save("cfm_feebill", "sourcebillid", bond.getPkValue(), "org", org, "currency", cny, "biztype", "bond", "amount", dec("2000"));
        // Belongs to another source bill, so the expected fee total leaves it out.
        save("cfm_feebill", "sourcebillid", 1L, "org", org, "currency", cny, "biztype", "bond", "amount", dec("700"));
        pushed.putAll(Map.of("sourcebillid", bond.getPkValue(), "company", org.getPkValue(), "currency", cny.getPkValue(),
                "bizdate", date("2026-01-01"), "expiredate", date("2028-01-01"), "amount", dec("1000000"),
                "loanrate", dec("3.5"), "interesttype", "fixed", "basis", "act365", "sharefrequency", "year"));
    }

    private FormView push(String shareType) {
        // Writes the share type into the shared map, so it stays there for any later push in the
        // same test.
        pushed.put("freesharetype", shareType);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bdim_costshare");
        return FormHost.show(p, pushed);
    }

    private static BigDecimal sum(FormView bill, String field) {
        // Sums a field over every schedule row, starting from zero so an empty schedule sums to 0.
        return bill.getModel().getEntryEntity("entryentity").stream().map(r -> r.getBigDecimal(field)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static Object cell(FormView bill, String field, int row) {
        return bill.getModel().getValue(field, row);
    }

    @Test
    public void interestMethodBringsTheCarryingAmountToFace() {
        FormView bill = push("interest");
        // 25000 matches the 2% discount on 1,000,000 (20000) plus the bond's two fees (5000);
        // compareTo ignores scale.
        assertEquals(0, dec("25000").compareTo((BigDecimal) bill.getModel().getValue("feeamount")));
        assertEquals(2, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals(dec("25000.00"), sum(bill, "e_shareamount"));
        // The carrying amount starts at face less fees, 1,000,000 − 25,000 = 975,000, rises by
        // accrued interest and falls by paid interest, and must end at face.
        BigDecimal carrying = dec("975000").add(sum(bill, "e_accrualinterest")).subtract(sum(bill, "e_payinterest"));
        assertEquals(0, dec("1000000").compareTo(carrying.setScale(2, BigDecimal.ROUND_HALF_UP)));
        BigDecimal irr = (BigDecimal) bill.getModel().getValue("irr");
        // The effective rate sits between 4.8 and 4.9, above the 3.5 coupon.
        assertTrue(irr.compareTo(dec("4.8")) > 0 && irr.compareTo(dec("4.9")) < 0);
        assertEquals("2026-01-01-2027-01-01", cell(bill, "e_period", 0));
        assertEquals(365, cell(bill, "e_day", 1));
        // Under the interest method the second year's share is larger than the first, as the
        // carrying amount grows.
        assertTrue(((BigDecimal) cell(bill, "e_shareamount", 0)).compareTo((BigDecimal) cell(bill, "e_shareamount", 1)) < 0);
        // Building the schedule on open leaves the model unchanged.
        assertFalse(bill.getModel().getDataChanged());
    }

    @Test
    public void straightLineSpreadsByDaysAndRebuildsOnFrequency() {
        FormView bill = push("straight");
        // Two yearly rows split 25,000 evenly. Half-yearly gives four rows; the second spans 184
        // of 730 days: 25,000 × 184 / 730 = 6301.37.
        assertEquals(dec("12500.00"), cell(bill, "e_shareamount", 0));
        bill.postBack("sharefrequency", 0, "halfyear");
        assertEquals(4, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals(dec("25000.00"), sum(bill, "e_shareamount"));
        assertEquals(dec("6301.37"), cell(bill, "e_shareamount", 1));
        assertEquals("2026-07-01-2027-01-01", cell(bill, "e_period", 1));
    }

    @Test
    public void floatingRateTakesTheFirstAdjustmentOnCalculation() {
        FormView bill = push("interest");
        // Floating rate plus calculation takes the bond's first adjustment, 4.2, as loanrate and
        // sets the operation's isedit option to 1.
        bill.postBack("interesttype", 0, "float");
        bill.invokeOperation("calculation");
        assertEquals(dec("4.2"), bill.getModel().getValue("loanrate"));
        assertEquals("1", bill.getOperation("calculation").getOption().getVariableValue("isedit"));
        assertEquals(dec("25000.00"), sum(bill, "e_shareamount"));
    }

    @Test
    public void noPeriodToShareIsATip() {
        // Expiry equal to the start leaves no period, so the form only shows a tip and builds no
        // rows.
        pushed.put("expiredate", date("2026-01-01"));
        FormView bill = push("interest");
        assertEquals("没有可摊销的期间。", last(bill));
        assertEquals(0, bill.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    public void adjustmentsMoveTheActualAmount() {
        // Only this test pushes shareamount, which the head actual amount starts from.
        pushed.put("shareamount", dec("25000"));
        FormView bill = push("straight");
        // A row adjustment moves only that row, 12,500 − 50 = 12,450; the head adjustment of −80
        // gives 25,000 − 80 = 24,920.
        bill.postBack("e_adjustmentamount", 1, dec("-50"));
        assertEquals(dec("12450.00"), cell(bill, "e_actualamount", 1));
        assertEquals(dec("12500.00"), cell(bill, "e_actualamount", 0));
        bill.postBack("adjustmentamount", 0, dec("-80"));
        assertEquals(dec("24920"), bill.getModel().getValue("actualamount"));
    }

    @Test
    public void clearingAdjustmentsAsksFirstAndTellsWhenThereAreNone() {
        FormView bill = push("straight");
        // With no adjustments, clearing only shows a tip and opens no confirmation.
        bill.click("clearlab");
        assertEquals("未进行摊销调整。", last(bill));
        assertFalse(bill.isConfirmOpen());

        bill.postBack("e_adjustmentamount", 0, dec("-50"));
        bill.postBack("e_adjustmentamount", 1, dec("0"));
        bill.click("clearlab");
        // No keeps the adjustment; Yes then zeroes every row's adjustment so actual equals share
        // again.
        bill.answerConfirm(MessageBoxResult.No);
        assertEquals(dec("12450.00"), cell(bill, "e_actualamount", 0));
        bill.click("clearlab");
        bill.answerConfirm(MessageBoxResult.Yes);
        for (int row = 0; row < 2; row++) {
            assertEquals("0", cell(bill, "e_adjustmentamount", row).toString());
            assertEquals(cell(bill, "e_shareamount", row), cell(bill, "e_actualamount", row));
        }
    }

    @Test
    public void headCopiesFollowBindAndAuditWithoutChangingTheBill() {
        FormView bill = push("interest");
        bill.invokeOperation("save");
        // Reopening the saved bill fills the h-prefixed head copies without marking the model
        // changed.
        FormView saved = open("bdim_costshare", bill.getModel().getDataEntity());
        assertEquals("interest", saved.getModel().getValue("hfreesharetype"));
        assertEquals(saved.getModel().getValue("irr"), saved.getModel().getValue("hirr"));
        assertFalse(saved.getModel().getDataChanged());

        // Set on the entity directly, so only audit copies it to the head; unaudit then refreshes,
        // and the copy shows the stored year again.
        saved.getModel().getDataEntity().set("sharefrequency", "quarter");
        saved.invokeOperation("audit");
        assertEquals("quarter", saved.getModel().getValue("hsharefrequency"));
        assertFalse(saved.getModel().getDataChanged());
        saved.invokeOperation("unaudit");
        assertEquals(List.of("audit", "unaudit", "refresh"), saved.getOperations());
        assertEquals("year", saved.getModel().getValue("hsharefrequency"));
    }
}
