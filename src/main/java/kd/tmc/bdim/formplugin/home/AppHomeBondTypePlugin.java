/*
 * Builds a bar chart of audited bond loan bills, summed by financial product and converted to the
 * current organization's base currency, and opens the matching bill list when a bar is clicked.
 * refreshData runs queryBizData and stores the sorted product/amount pairs as JSON in the page
 * cache. getXValue and getSeriesValue each parse that same JSON, so bar labels and values stay in
 * the same order. Those two methods read only the cache, so refreshData must run before each
 * drawChart call; afterBindData and the refresh button both follow that order.
 */
package kd.tmc.bdim.formplugin.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.Series;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bdim.common.helper.BondHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.chart.AbstractLineChartEdit;

/**
 * 金融产品分布(柱状图)
 */
public class AppHomeBondTypePlugin extends AbstractLineChartEdit {
    /**
     * Fields read for each bill: the bill number passed to the rate lookup, the product name used
     * as the grouping key, the amount that is summed, and the currency id it is converted from.
     */
    private static final String BOND_BILL_SET="billno,finproduct.name,drawamount,currency";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"btn_refresh","histogramchartap"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.refreshData();
        super.drawChart();
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("btn_refresh".equals(key)) {
            this.refreshData();
            super.drawChart();
            this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "AppHomeBondLimitPlugin_1", "tmc-bdim-formplugin", new Object[0]));
        }else if ("histogramchartap".equals(key)){
            ChartClickEvent chartClickEvent = (ChartClickEvent)evt;
            // The click name is the bar's category label, which getXValue fills with product
            // names; a blank name opens nothing.
            if (StringUtils.isNotBlank(chartClickEvent.getName())){
                // Uses the same status, loan-type and settle-status conditions as queryBizData and
                // adds the clicked product name, so the list holds that product's bills.
                QFilter qFilter=new QFilter("billstatus","=", BillStatusEnum.AUDIT.getValue())
                        .and("loantype","=","bond")
                        .and("settlestatus","!=","addnew")
                        .and("finproduct.name","=",chartClickEvent.getName());
                ListShowParameter fsp = new ListShowParameter();
                fsp.setBillFormId("cfm_loanbill_bond");
                fsp.getListFilterParameter().getQFilters().add(qFilter);
                fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                getView().showForm(fsp);
            }


        }
    }
    @Override
    protected String getXTitleName() {
        return "";
    }
    @Override
    protected String getYTitleName() {
        return "";
    }
    @Override
    protected String getChartCtlName() {
        return "histogramchartap";
    }
    @Override
    protected String[] getXValue() {
        String resultDataStr = this.getPageCache().get("bondtypestatistics");
        List<Map.Entry<String, BigDecimal>> entryList=JSON.parseObject(resultDataStr,new TypeReference<List<Map.Entry<String, BigDecimal>>>() {
        });
        // Keys are product names, in the ascending order of amount that queryBizData returned.
        return entryList.stream().map(Map.Entry::getKey).collect(Collectors.toList()).toArray(new String[entryList.size()]);
    }

    @Override
    protected List<Object> getSeriesValue() {
        String resultDataStr = this.getPageCache().get("bondtypestatistics");
        List<Map.Entry<String, BigDecimal>> entryList=JSON.parseObject(resultDataStr,new TypeReference<List<Map.Entry<String, BigDecimal>>>() {
        });
        // The list holds all bar heights in the same order as the keys from getXValue and is
        // wrapped as the chart's only series.
        List<Number> yValue =  entryList.stream().map(Map.Entry::getValue).collect(Collectors.toList());
        List<Object> seriesValues = new ArrayList(1);
        seriesValues.add(yValue);
        return seriesValues;
    }

     @Override
    protected void initSeriesStyle(int index, Chart chart, Series series, String color) {
        super.initSeriesStyle(index, chart, series, color);
        //显示柱线的值
        BarSeries barSeries = (BarSeries)series;
        // Turns on the value label of every bar and paints all bars one fixed color, whatever
        // color the parent passed in.
        kd.bos.form.chart.Label label = barSeries.getLabel();
        label.setShow(true);
        barSeries.setLabel(label);
        barSeries.setItemColor("#40A9FF");
    }

    private void refreshData() {
        List<Map.Entry<String, BigDecimal>> resultData = this.queryBizData();
        String resultDataStr=JSON.toJSONString(resultData);
        // Overwrites the cached JSON on every call, so each refresh replaces the whole chart data
        // set.
        this.getPageCache().put("bondtypestatistics",resultDataStr);
    }

    private List<Map.Entry<String, BigDecimal>> queryBizData(){
        Map<String, BigDecimal> finProductMap=new HashMap<>();
        // 得到应用编码
        String appId = this.getView().getFormShowParameter().getAppId();
        // 获取授权的机构
        List authorizedBankOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),appId,"cfm_loanbill_bond","47150e89000000ac");
        // Keeps only audited bond bills of organizations the current user is authorized for, and
        // excludes settle status addnew.
        QFilter qFilter = new QFilter("org", "in", authorizedBankOrgId).and("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and("loantype","=","bond")
                .and("settlestatus","!=","addnew");
        DataSet dataSet = QueryServiceHelper.queryDataSet("bondtypestatistics", "cfm_loanbill_bond", BOND_BILL_SET, qFilter.toArray(), null);
        Iterator<Row> iterator = dataSet.iterator();
        //汇率转换
        //当前组织本位币
        DynamicObject currentOrg=TmcOrgDataHelper.getCurrentOrg();
        DynamicObject standardCurrency=TmcBusinessBaseHelper.getBaseCurrency(currentOrg.getLong("id"));
        // The dataset is closed before throwing, so the query is not left open when the current
        // organization has no base currency.
        if(EmptyUtil.isEmpty(standardCurrency)) {
            dataSet.close();
            throw new KDBizException(ResManager.loadKDString("当前组织未设置本位币。", "AppHomeBondLimitPlugin_0", "tmc-bdim-formplugin", new Object[0]));
        }
        while(iterator.hasNext()) {
            Row row = iterator.next();
            //当前组织与本位币汇率
            Long currencyId=row.getLong("currency");
            String number = row.getString("billno");
            // Rate from the bill's currency to the current organization's base currency, looked up
            // once per row.
            BigDecimal rate= BondHelper.getRate(currencyId,standardCurrency,currentOrg,number);
            String finProductName = row.getString("finproduct.name");
            // Bills without a product name are left out of the chart.
            if(EmptyUtil.isEmpty(finProductName))
                continue;
            if (!finProductMap.containsKey(finProductName)) {
                finProductMap.put(finProductName, BigDecimal.ZERO);
            }
            //汇总提款金额
            BigDecimal sumDrawAmount = finProductMap.get(finProductName);
            BigDecimal drawAmount = row.getBigDecimal("drawamount");
            /**
             * 按照本位币汇总，保留2位小数
             */
            if(EmptyUtil.isNoEmpty(drawAmount))
                sumDrawAmount=sumDrawAmount.add(drawAmount.multiply(rate)).setScale(2, BigDecimal.ROUND_DOWN);
            finProductMap.put(finProductName, sumDrawAmount);
        }
        dataSet.close();
        List<Map.Entry<String,BigDecimal>> entryList=new ArrayList<>(finProductMap.entrySet());
        // With ten or fewer products, all of them are returned, smallest first.
        if(entryList.size()<=10) {
            //升序
            Collections.sort(entryList, Comparator.comparing(Map.Entry::getValue));
            return entryList;
        }
        // Ten bubble passes run from the end of the list. Pass i carries the largest remaining
        // value down to index i, so afterwards indices 0 to 9 hold the ten largest amounts in
        // descending order and the rest stay unsorted. For example, with 12 products, pass 0 puts
        // the maximum at index 0 and pass 1 puts the second largest at index 1.
        for (int i = 0; i < 10; i++){
            for (int j = entryList.size()-1; j>i;j--){
                if(entryList.get(j).getValue().compareTo(entryList.get(j-1).getValue())>0) {
                    Map.Entry<String, BigDecimal> temp = entryList.get(j-1);
                    entryList.set(j-1, entryList.get(j));
                    entryList.set(j, temp);
                }
            }
        }
        List<Map.Entry<String,BigDecimal>> collect =  entryList.stream().limit(10).collect(Collectors.toList());
        //降序转升序
        Collections.reverse(collect);
        return collect;

    }
}
