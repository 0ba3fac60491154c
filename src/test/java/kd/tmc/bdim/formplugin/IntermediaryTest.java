/*
 * Covers the intermediary-selection bill and its winning-bidder report. Tests check F7 filters and
 * currency defaulting, the underwriter-category lock, date ordering, refresh after operations, and
 * the report's checks and write-back. Setup stores CNY, an org using it as base currency, and two
 * intermediaries: an underwriter and a law firm. The bill helper saves two selection rows
 * (underwriter with dates, and law firm) plus one law-firm winner row with fee 10.
 */
package kd.tmc.bdim.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.host.DataStore;
import kd.bos.host.FormHost;
import kd.bos.host.FormView;
import kd.tmc.bdim.FormTestBase;

public class IntermediaryTest extends FormTestBase {
    private static final String BILL = "bdim_intermediaryselect";
    private DynamicObject cny;
    private DynamicObject org;
    private DynamicObject bank;
    private DynamicObject lawyer;

    @Before
    public void storeBasics() {
        cny = save("bd_currency", "number", "CNY");
        org = save("bos_org", "name", "Head", "basecurrency", cny);
        bank = save("bdim_intermediaryorg", "name", "Bank", "orgtype", "underwriter");
        lawyer = save("bdim_intermediaryorg", "name", "Law", "orgtype", "lawfirm");
    }

    private DynamicObject bill(String status) {
        // Built without save so entry rows can be added before the single save.
        DynamicObject bill = new DynamicObject(BILL);
        bill.set("billno", "S-" + status);
        bill.set("billstatus", status);
        bill.set("currency", cny);
        row(bill, "selectentry", "e_midorgtype", "underwriter", "e_announcedate", date("2026-01-10"), "e_deadline", date("2026-01-20"));
        row(bill, "selectentry", "e_midorgtype", "lawfirm");
        row(bill, "winningbidderentry", "e_midorgtypewin", "lawfirm", "e_midorgname", lawyer, "e_fee", dec("10"));
        return DataStore.save(bill);
    }

    @Test
    public void f7sAndCurrencyFollowTheBill() {
        DynamicObject bondProduct = save("cfm_finproduct", "name", "MTN", "finsource", "bond");
        save("cfm_finproduct", "name", "Loan", "finsource", "loan");
        FormView bill = open(BILL, bill("A"));
        // The product F7 lists only bond-sourced products, and the winner-name F7 only
        // organizations of the row's type, here the law firm.
        assertEquals(List.of(bondProduct.getPkValue()), pks(bill.selectF7("finproduct", 0)));
        assertEquals(List.of(lawyer.getPkValue()), pks(bill.selectF7("e_midorgname", 0)));

        FormShowParameter p = new FormShowParameter();
        p.setFormId(BILL);
        // A new bill takes the base currency of the org passed in, and has none without one.
        assertEquals(cny.getPkValue(), pk(FormHost.show(p, Map.of("org", org.getPkValue())).getModel().getValue("currency")));
        assertNull(FormHost.show(p).getModel().getValue("currency"));
    }

    @Test
    public void underwriterCategoryOnlyOnUnderwriterRows() {
        FormView bill = open(BILL, bill("A"));
        // The category opens only on underwriter rows; the law-firm winner row keeps its category
        // locked.
        assertTrue(bill.isEnabled("e_underwritertype", 0));
        assertFalse(bill.isEnabled("e_underwritertype", 1));
        assertFalse(bill.isEnabled("e_underwritertypewin", 0));

        bill.postBack("e_underwritertype", 0, "main");
        // Leaving underwriter locks and clears the category; switching to it unlocks it as
        // required input.
        bill.postBack("e_midorgtype", 0, "ratingagency");
        assertFalse(bill.isEnabled("e_underwritertype", 0));
        assertNull(bill.getModel().getValue("e_underwritertype", 0));
        bill.postBack("e_midorgtype", 1, "underwriter");
        assertTrue(bill.isEnabled("e_underwritertype", 1));
        assertTrue(bill.<ComboEdit>getControl("e_underwritertype").isMustInput());

        // Changing the winner's type also clears the chosen organization.
        bill.postBack("e_midorgtypewin", 0, "underwriter");
        assertTrue(bill.isEnabled("e_underwritertypewin", 0));
        assertNull(bill.getModel().getValue("e_midorgname", 0));
    }

    @Test
    public void selectionDatesStayInOrderAndAClearedFeeIsZero() {
        FormView bill = open(BILL, bill("A"));
        // A deadline before the announce date is refused and the old value restored; an announce
        // date after the deadline is likewise reverted.
        bill.postBack("e_deadline", 0, "2026-01-09");
        assertEquals("投标文件递交截止日期必须大于等于招标文件公告日期。", last(bill));
        assertEquals(date("2026-01-20"), bill.getModel().getValue("e_deadline", 0));
        bill.postBack("e_announcedate", 0, "2026-01-21");
        assertEquals(date("2026-01-10"), bill.getModel().getValue("e_announcedate", 0));
        // The opening date may not precede the deadline; once it is set, the deadline can move
        // earlier but not past it.
        bill.postBack("e_openingdate", 0, "2026-01-19");
        assertEquals("开标日期必须大于等于投标文件递交截止日期。", last(bill));
        bill.postBack("e_openingdate", 0, "2026-01-20");
        bill.postBack("e_deadline", 0, "2026-01-21");
        assertEquals(date("2026-01-20"), bill.getModel().getValue("e_deadline", 0));
        bill.postBack("e_deadline", 0, "2026-01-15");
        assertEquals(date("2026-01-15"), bill.getModel().getValue("e_deadline", 0));

        // A cleared fee is stored as zero, not null.
        bill.postBack("e_fee", 0, null);
        assertEquals(BigDecimal.ZERO, bill.getModel().getValue("e_fee", 0));
    }

    @Test
    public void billRefreshesAfterSaveUnsubmitAndUnaudit() {
        FormView bill = open(BILL, bill("A"));
        for (String key : List.of("save", "submit", "unsubmit", "audit", "unaudit")) {
            bill.invokeOperation(key);
        }
        // A refresh follows only save, unsubmit and unaudit.
        assertEquals(List.of("save", "refresh", "submit", "unsubmit", "refresh", "audit", "unaudit", "refresh"), bill.getOperations());
    }

    @Test
    public void reportOpensTheWinningBidderFormForOneAuditedBill() {
        DynamicObject audited = bill("C");
        DynamicObject saved = bill("A");
        FormView list = list(BILL, null);
        // The report needs exactly one selected bill; none and two are refused, and a saved but
        // unaudited bill opens no form.
        assertEquals(List.of(), defaults(list, "org.name"));
        list.invokeOperation("winningbidderreport");
        assertEquals("请选择单条数据执行。", last(list));
        list.select(audited.getPkValue(), saved.getPkValue());
        list.invokeOperation("winningbidderreport");
        assertEquals("请选择单条数据执行。", last(list));
        list.select(saved.getPkValue());
        list.invokeOperation("winningbidderreport");
        assertEquals("单据状态不为“已审核”，请检查。", last(list));
        assertNull(list.getShownForm());

        // The same audited id selected twice still opens the report.
        list.select(audited.getPkValue(), audited.getPkValue());
        list.invokeOperation("winningbidderreport");
        FormView report = list.getShownForm();
        FormShowParameter p = report.getFormShowParameter();
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals("bdim_winningbidder", p.getFormId());
        // Opens modally with the selection rows' types, sorted here because their order isn't
        // fixed; closing refreshes the list.
        assertEquals(List.of("lawfirm", "underwriter"), ((List<?>) p.getCustomParam("midOrgType")).stream().sorted().collect(Collectors.toList()));
        report.close();
        assertEquals(List.of("winningbidderreport", "refresh"), list.getOperations());
    }

    @Test
    public void winningBiddersAreCheckedAndWrittenBack() {
        DynamicObject audited = bill("C");
        FormView list = list(BILL, null);
        list.select(audited.getPkValue());
        list.invokeOperation("winningbidderreport");
        FormView report = list.getShownForm();
        // The report copies the currency and winner rows, and its type combo offers only the
        // selection rows' types.
        assertEquals(cny.getPkValue(), pk(report.getModel().getValue("currency")));
        assertEquals(lawyer.getPkValue(), pk(report.getModel().getValue("e_midorgname", 0)));
        assertEquals("[律师事务所=lawfirm, 承销商=underwriter]", report.<ComboEdit>getControl("e_midorgtypewin").getComboItems().stream()
                .map(i -> i.getCaption() + "=" + i.getValue()).sorted().collect(Collectors.toList()).toString());

        report.postBack("e_midorgtypewin", 0, "underwriter");
        assertTrue(report.isEnabled("e_underwritertypewin", 0));
        // OK checks in order: an underwriter category, then a name, then an opening date, each
        // message naming the row. The name F7 then offers only the bank.
        report.click("btnok");
        assertEquals("第1行：”中介机构类型“为承销商时，”承销商类别“必填。", last(report));
        report.postBack("e_underwritertypewin", 0, "main");
        report.click("btnok");
        assertEquals("第1行：请填写“机构名称”。", last(report));
        assertEquals(List.of(bank.getPkValue()), pks(report.selectF7("e_midorgname", 0)));
        report.postBack("e_midorgname", 0, bank.getPkValue());
        report.click("btnok");
        assertEquals("第1行：请填写“开标日期”。", last(report));
        report.postBack("e_openingdatewin", 0, "2026-02-01");
        // The cleared fee is written back as zero below.
        report.postBack("e_fee", 0, null);

        // The bill's status changes after the report opened, and OK refuses, so status is checked
        // again on confirm.
        DynamicObject changed = DataStore.load(audited.getPkValue(), BILL);
        changed.set("billstatus", "B");
        DataStore.save(changed);
        report.click("btnok");
        assertEquals("操作单据不为已审核状态，请检查。", last(report));
        changed.set("billstatus", "C");
        DataStore.save(changed);

        // A passing OK closes the report, refreshes the list, marks the bill called and writes the
        // winner row back.
        report.click("btnok");
        assertTrue(report.isClosed());
        assertEquals(List.of("winningbidderreport", "refresh"), list.getOperations());
        DynamicObject written = DataStore.load(audited.getPkValue(), BILL);
        assertEquals("called", written.getString("callbizstatus"));
        DynamicObject winner = written.getDynamicObjectCollection("winningbidderentry").get(0);
        assertEquals(List.of("underwriter", "main", bank.getPkValue(), date("2026-02-01"), BigDecimal.ZERO),
                List.of(winner.get("e_midorgtypewin"), winner.get("e_underwritertypewin"), pk(winner.get("e_midorgname")),
                        winner.get("e_openingdatewin"), winner.get("e_fee")));
    }

    @Test
    public void reportWithoutRowsLeavesTheBillCalling() {
        DynamicObject audited = bill("C");
        // With no winner rows, OK leaves the bill's status as calling.
        audited.getDynamicObjectCollection("winningbidderentry").clear();
        DataStore.save(audited);
        FormView list = list(BILL, null);
        list.select(audited.getPkValue());
        list.invokeOperation("winningbidderreport");
        list.getShownForm().click("btnok");
        assertEquals("calling", DataStore.load(audited.getPkValue(), BILL).getString("callbizstatus"));
    }
}
