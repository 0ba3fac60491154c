/*
 * Checks two home cards. The limit card totals limits in ten-thousands of the current org's base
 * currency; the product card charts drawn bond amounts per financial product. Setup stores CNY and
 * USD with a USD-to-CNY rate of 7 and three orgs, of which user 1 may see Head and Branch. Head
 * becomes the current org.
 */
package kd.tmc.bdim.formplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.Label;
import kd.bos.host.FormView;
import kd.bos.list.ListShowParameter;
import kd.tmc.bdim.FormTestBase;

public class HomeCardTest extends FormTestBase {
    private DynamicObject cny;
    private DynamicObject usd;
    private DynamicObject org;
    private DynamicObject branch;
    private DynamicObject hidden;

    @Before
    public void storeOrgs() {
        cny = save("bd_currency", "number", "CNY");
        usd = save("bd_currency", "number", "USD");
        save("bd_exrate", "orgcur", usd, "cur", cny, "excval", dec("7"));
        org = save("bos_org", "name", "Head", "basecurrency", cny);
        branch = save("bos_org", "name", "Branch", "basecurrency", usd);
        hidden = save("bos_org", "name", "Hidden", "basecurrency", cny);
        save("perm_userorg", "user", 1L, "org", org);
        save("perm_userorg", "user", 1L, "org", branch);
        save("perm_userorg", "user", 2L, "org", hidden);
        RequestContext.get().setOrgId(id(org));
    }

    private void limit(DynamicObject limitOrg, DynamicObject currency, String status, String enable, String total, String avail) {
        save("bdim_bond_limit", "number", "L" + total, "org", limitOrg, "currency", currency, "status", status,
                "enable", enable, "totalamt", dec(total), "availamt", dec(avail));
    }

    private void bond(DynamicObject bondOrg, DynamicObject currency, String product, String settle, String amount) {
        DynamicObject finProduct = save("cfm_finproduct", "name", product);
        save("cfm_loanbill_bond", "billno", "B" + amount, "org", bondOrg, "currency", currency, "finproduct", finProduct,
                "billstatus", "C", "loantype", "bond", "settlestatus", settle, "drawamount", dec(amount));
    }

    private static String text(FormView card, String key) {
        return card.<Label>getControl(key).getText();
    }

    @Test
    public void limitCardSumsAuditedEnabledLimitsInTenThousands() {
        // Only audited, enabled limits of visible orgs count, with USD at 7. The total is
        // (102,456,789 + 3,000,000 × 7) / 10,000 = 12,345.6789, shown cut to 12345.67. Available
        // is (50,000,000 + 7,000,000) / 10,000 = 5700.00.
        limit(org, cny, "C", "1", "102456789", "50000000");
        limit(branch, usd, "C", "1", "3000000", "1000000");
        limit(org, cny, "B", "1", "500000000", "500000000");
        limit(org, cny, "C", "0", "600000000", "600000000");
        limit(hidden, cny, "C", "1", "700000000", "700000000");
        FormView card = newForm("bdim_bond_limit_statistics");
        assertEquals("12345.67", text(card, "total"));
        assertEquals("5700.00", text(card, "available"));

        limit(org, cny, "C", "1", "10000", "10000");
        // Refresh rereads the store, so the extra 10,000 adds 1 to the total.
        card.click("btn_refresh");
        assertEquals("刷新成功。", last(card));
        assertEquals("12346.67", text(card, "total"));
        // Clicking the available figure opens the bond-limit list.
        card.click("available");
        assertEquals("bdim_bond_limit", ((ListShowParameter) card.getShownForm().getFormShowParameter()).getBillFormId());
    }

    @Test
    public void limitCardNeedsABaseCurrencyAndARate() {
        DynamicObject euro = save("bd_currency", "number", "EUR");
        // EUR has no stored rate, so opening the card fails and names bill L2.
        limit(org, euro, "C", "1", "2", "2");
        KDBizException noRate = assertThrows(KDBizException.class, () -> newForm("bdim_bond_limit_statistics"));
        assertEquals("单据L2的币种未维护到本位币的汇率。", noRate.getMessage());

        // Saving Head again by id without basecurrency clears it; the base-currency error then
        // shows instead of the missing-rate one, and the product card throws too.
        save("bos_org", "id", org.getPkValue(), "name", "Head");
        KDBizException noBase = assertThrows(KDBizException.class, () -> newForm("bdim_bond_limit_statistics"));
        assertEquals("当前组织未设置本位币。", noBase.getMessage());
        assertThrows(KDBizException.class, () -> newForm("bdim_bond_type_statistics"));
    }

    @Test
    public void productChartShowsTheTopTenAscendingAndOpensTheProductsBonds() {
        // Product Pi draws i across twelve settled bonds. The unsettled P1 bond and the hidden
        // org's bond are ignored, so the ten largest, P3 to P12, show in ascending order.
        for (int i = 1; i <= 12; i++) {
            bond(org, cny, "P" + i, "settled", String.valueOf(i));
        }
        bond(org, cny, "P1", "addnew", "100");
        bond(hidden, cny, "P2", "settled", "100");
        FormView card = newForm("bdim_bond_type_statistics");
        Chart chart = card.getControl("histogramchartap");
        assertArrayEquals(new String[]{"P3", "P4", "P5", "P6", "P7", "P8", "P9", "P10", "P11", "P12"}, chart.getXValues());
        BarSeries bars = (BarSeries) chart.getSeries().get(0);
        // Values show two decimals and bar labels are on.
        assertEquals("[3.00, 4.00, 5.00, 6.00, 7.00, 8.00, 9.00, 10.00, 11.00, 12.00]", bars.getData().toString());
        assertEquals(true, bars.getLabel().getShow());

        // Clicking the P1 bar lists that product's bonds, and only the settled B1 appears.
        card.clickChart("histogramchartap", "P1");
        FormView bonds = card.getShownForm();
        assertEquals(List.of(""), defaults(bonds, "bizdate"));
        assertEquals(List.of("B1"), bonds.getData().stream().map(b -> b.getString("billno")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void productChartWithTenOrFewerSortsAllAscending() {
        // P1 adds CNY 5 to USD 1 at 7 for 12, so the ascending order is P2 9, P3 11, P1 12.
        bond(org, cny, "P1", "settled", "5");
        bond(branch, usd, "P1", "settled", "1");
        bond(org, cny, "P2", "settled", "9");
        bond(org, cny, "P3", "settled", "11");
        FormView card = newForm("bdim_bond_type_statistics");
        Chart chart = card.getControl("histogramchartap");
        assertArrayEquals(new String[]{"P2", "P3", "P1"}, chart.getXValues());
        // Refresh rebuilds the chart, leaving one series.
        card.click("btn_refresh");
        assertEquals(1, chart.getSeries().size());
        assertEquals("[9.00, 11.00, 12.00]", chart.getSeries().get(0).getData().toString());
    }
}
