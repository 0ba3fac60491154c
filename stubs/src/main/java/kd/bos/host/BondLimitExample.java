// Stand-in of the form platform (kd.bos): an example of the host's part, run by the README.
package kd.bos.host;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

/** Opens a new bond limit, enters its amounts as a user would and prints what BondLimitEdit computed. */
public final class BondLimitExample {
    private BondLimitExample() {
    }

    public static void main(String[] args) {
        DynamicObject china = new DynamicObject("bd_country");
        china.set("number", "CN");
        china.set("name", "中国");
        DataStore.save(china);

        FormShowParameter p = new FormShowParameter();
        p.setFormId("bdim_bond_limit");
        FormView bill = FormHost.show(p);
        bill.postBack("totalamt", 0, new BigDecimal("1000"));
        bill.postBack("usedamt", 0, new BigDecimal("300"));
        bill.postBack("advanceamt", 0, new BigDecimal("200"));
        System.out.println("availamt = " + bill.getModel().getValue("availamt"));
    }
}
