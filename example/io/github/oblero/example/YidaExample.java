package io.github.oblero.example;

import cn.hutool.core.date.DateUtil;

import com.aliyun.dingtalkyida_1_0.models.GetFieldDefByUuidResponseBody.GetFieldDefByUuidResponseBodyResult;

import io.github.oblero.yida.service.DingAccessTokenService;
import io.github.oblero.yida.service.impl.YidaDataSyncServiceImpl;
import io.github.oblero.yida.util.YidaUtil;

import java.util.Date;
import java.util.List;

import org.springframework.boot.DefaultApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * An application using the library: prints the example form's fields, then its instances page by
 * page. The one argument that is not an option is the start modify time (none: all instances).
 */
@SpringBootApplication
public class YidaExample {

    public static final String APP_TYPE = "APP_EXAMPLE";

    public static final String SYSTEM_TOKEN = "EXAMPLE-SYSTEM-TOKEN";

    public static final String FORM_UUID = "FORM-PURCHASE";

    public static void main(String[] args) {
        List<String> times = new DefaultApplicationArguments(args).getNonOptionArgs();
        Date startModifyTime = times.isEmpty() ? null : DateUtil.parse(times.get(0));
        try (ConfigurableApplicationContext context = SpringApplication.run(YidaExample.class, args)) {
            String accessToken = context.getBean(DingAccessTokenService.class).getDingAccessToken();
            List<GetFieldDefByUuidResponseBodyResult> fields = context.getBean(YidaDataSyncServiceImpl.class)
                    .getFormComponentInfo(accessToken, APP_TYPE, SYSTEM_TOKEN, FORM_UUID).getResult();
            System.out.println("Fields of " + FORM_UUID + ":");
            for (GetFieldDefByUuidResponseBodyResult field : fields) {
                System.out.println("  " + field.getFieldId() + " " + field.getComponentName() + " " + field.getLabel()
                        + (field.getChildren() == null ? "" : " " + field.getChildren()));
            }
            System.out.println("Instances modified since " + (startModifyTime == null ? "any time" : DateUtil.formatDateTime(startModifyTime)) + ":");
            context.getBean(YidaUtil.class).queryPageData(APP_TYPE, SYSTEM_TOKEN, FORM_UUID, startModifyTime,
                    PurchaseOrder.class, page -> {
                        System.out.println("Page " + page.getCurrentPage() + " (" + page.getData().size() + " of "
                                + page.getTotalCount() + ", page size " + page.getPageSize() + "):");
                        page.getData().forEach(order -> System.out.println("  " + order));
                    });
        }
    }
}
