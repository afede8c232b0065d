package sdk.core.internal.rpc.report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

/**
 * 对外数据上报接口封装<br>
 */
public interface ReportApi {

    /**
     * 采集设备详细信息<br>
     *
     * @param devinfo 设备数据信息
     * @return true：数据被接受；false:否
     * @throws JSONException 数据反序列化异常
     */
     boolean logCollect(String devinfo) throws JSONException;


    /**
     * 数据上报<br>
     *
     * @param request 数据上报请求
     * @return DataReportResult 对数据上报结果进行封装
     */
     DataReportResult reportData(final DataReportRequest request) throws InterruptedException;
}
