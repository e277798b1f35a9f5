package io.github.oblero.test;

import static io.github.oblero.example.YidaExample.APP_TYPE;
import static io.github.oblero.example.YidaExample.FORM_UUID;
import static io.github.oblero.example.YidaExample.SYSTEM_TOKEN;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.aliyun.dingtalkyida_1_0.models.GetFieldDefByUuidResponseBody;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasRequest;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasResponseBody;

import io.github.oblero.example.PurchaseOrder;
import io.github.oblero.yida.annotation.DingFieldName;
import io.github.oblero.yida.entity.DingBaseEntity;
import io.github.oblero.yida.entity.DingPage;
import io.github.oblero.yida.entity.component.AddressField;
import io.github.oblero.yida.entity.component.DateField;
import io.github.oblero.yida.entity.component.EmployeeField;
import io.github.oblero.yida.entity.component.NumberField;
import io.github.oblero.yida.entity.component.TextField;
import io.github.oblero.yida.properties.DingProperties;
import io.github.oblero.yida.service.DingAccessTokenService;
import io.github.oblero.yida.service.impl.YidaDataSyncServiceImpl;
import io.github.oblero.yida.util.YidaUtil;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.junit.jupiter.api.Test;

class YidaDataTest extends YidaTestBase {

    private static final String DING_TIME = "yyyy-MM-dd'T'HH:mm'Z'";

    @Resource
    private DingAccessTokenService dingAccessTokenService;

    @Resource
    private YidaDataSyncServiceImpl yidaDataSyncService;

    @Resource
    private YidaUtil yidaUtil;

    @Resource
    private DingProperties dingProperties;

    /** The example form with component objects on every field, as the original mapping fills them. */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class OriginalOrder extends DingBaseEntity {
        @DingFieldName("textField_title")
        private TextField title;
        @DingFieldName("numberField_amount")
        private NumberField amount;
        @DingFieldName("dateField_due")
        private DateField dueDate;
        @DingFieldName("employeeField_owner")
        private EmployeeField owners;
        @DingFieldName("tableField_items")
        private List<Items> items;

        @Data
        public static class Items {
            @DingFieldName("textField_item")
            private TextField item;
        }
    }

    private static SearchFormDatasRequest firstPage(SearchFormDatasRequest request) {
        request.setCurrentPage(1);
        request.setPageSize(10);
        return request;
    }

    private static List<String> ids(SearchFormDatasResponseBody body) {
        return body.getData().stream().map(d -> d.getFormInstanceId()).collect(Collectors.toList());
    }

    @Test
    void accessTokenIsIssuedForTheAppAndAWrongSecretFails() {
        String token = dingAccessTokenService.getDingAccessToken();
        assertThat(yidaDataSyncService.getFormComponentInfo(token, APP_TYPE, SYSTEM_TOKEN, FORM_UUID).getResult()).isNotEmpty();

        dingProperties.setAppSecret("wrong");
        try {
            assertThatThrownBy(dingAccessTokenService::getDingAccessToken).hasMessageContaining("appSecret");
        } finally {
            dingProperties.setAppSecret("ding-example-secret");
        }
    }

    @Test
    void queriesHonourTheModifiedFromFilter() {
        // The tests run in UTC+8 (pom.xml): the filter is still sent in UTC.
        Date since = Date.from(Instant.parse("2026-04-20T12:00:00Z"));
        SearchFormDatasRequest request = YidaUtil.quickCreateBaseRequest(APP_TYPE, SYSTEM_TOKEN, FORM_UUID, since);
        assertThat(request.getModifiedFromTimeGMT()).isEqualTo("2026-04-20T12:00Z");

        assertThat(ids(YidaUtil.queryTableData(firstPage(request)))).containsExactly("FINST-0002", "FINST-0003");
        assertThat(ids(yidaDataSyncService.queryTableData(firstPage(request)))).containsExactly("FINST-0002", "FINST-0003");
        SearchFormDatasResponseBody single = YidaUtil.quickQueryTableSingle(APP_TYPE, SYSTEM_TOKEN, FORM_UUID, since);
        assertThat(single.getTotalCount()).isEqualTo(2L);
        assertThat(single.getData()).hasSize(1);
    }

    @Test
    void queriesNeedAUserIdAndValidCredentials() {
        dingProperties.setDingUserId("");
        try {
            assertThatThrownBy(() -> YidaUtil.quickQueryTableSingle(APP_TYPE, SYSTEM_TOKEN, FORM_UUID, new Date()))
                    .hasMessageContaining("钉钉用户ID");
        } finally {
            dingProperties.setDingUserId("user-li");
        }

        SearchFormDatasRequest wrongToken = firstPage(YidaUtil.quickCreateBaseRequest(APP_TYPE, "WRONG", FORM_UUID, null));
        assertThat(yidaDataSyncService.queryTableData(wrongToken)).isNull();
        assertThatThrownBy(() -> YidaUtil.queryTableData(wrongToken)).hasMessageContaining("应用或系统令牌不匹配");
        assertThatThrownBy(() -> yidaDataSyncService.getFormComponentInfo("not-a-token", APP_TYPE, SYSTEM_TOKEN, FORM_UUID))
                .hasMessageContaining("access_token");
    }

    @Test
    void simpleMappingSetsRawValuesRowsAndBaseFields() {
        SearchFormDatasResponseBody body = YidaUtil.queryTableData(firstPage(
                YidaUtil.quickCreateBaseRequest(APP_TYPE, SYSTEM_TOKEN, FORM_UUID, null)));
        List<PurchaseOrder> orders = YidaUtil.transformDataToSimpleEntity(body, PurchaseOrder.class);
        assertThat(orders).hasSize(3);
        PurchaseOrder order = orders.get(1);
        assertThat(order.getTitle()).isEqualTo("Laptops");
        assertThat(new BigDecimal(order.getAmount().toString())).isEqualByComparingTo("18000");
        assertThat(order.getDueDate()).isEqualTo(1776211200000L);
        assertThat(order.getOwners()).containsExactly("Han Meimei", "Li Lei");
        assertThat(order.getSite()).isInstanceOf(AddressField.class);
        assertThat(order.getSite().getValue()).containsEntry("address", "100 Century Avenue");
        assertThat(order.getItems()).singleElement().satisfies(row -> {
            assertThat(row.getItem()).isEqualTo("Laptop");
            assertThat(row.getQuantity().intValue()).isEqualTo(3);
        });
        assertThat(order.getFormInstanceId()).isEqualTo("FINST-0002");
        assertThat(order.getDingCreatorUserId()).isEqualTo("user-han");
        assertThat(order.getDingCreatedTime()).isEqualTo(Date.from(Instant.parse("2026-03-05T10:15:00Z")));
        assertThat(order.getDingModifyUserId()).isEqualTo("user-li");
        assertThat(order.getDingModifyTime()).isEqualTo(Date.from(Instant.parse("2026-04-20T16:45:00Z")));
        assertThat(yidaDataSyncService.transformDataToSimpleEntity(body, PurchaseOrder.class)).isEqualTo(orders);

        assertThat(YidaUtil.transformDataToSimpleEntity(null, PurchaseOrder.class)).isEmpty();
    }

    @Test
    void originalMappingSetsComponentObjects() {
        SearchFormDatasResponseBody body = YidaUtil.queryTableData(firstPage(
                YidaUtil.quickCreateBaseRequest(APP_TYPE, SYSTEM_TOKEN, FORM_UUID, null)));
        List<OriginalOrder> orders = yidaDataSyncService.transformDataToOriginalEntity(body, OriginalOrder.class);
        OriginalOrder order = orders.get(0);
        assertThat(order.getTitle().getValue()).isEqualTo("Office chairs");
        assertThat(order.getAmount().getValue()).isEqualByComparingTo("1250.5");
        assertThat(order.getDueDate().getValue()).isEqualTo(1775001600000L);
        assertThat(order.getOwners().getValue()).containsExactly("Li Lei");
        assertThat(order.getItems()).extracting(row -> row.getItem().getValue()).containsExactly("Chair", "Cushion");
        assertThat(order.getFormInstanceId()).isEqualTo("FINST-0001");
        assertThat(YidaUtil.transformDataToOriginalEntity(body, OriginalOrder.class)).isEqualTo(orders);

        assertThat(yidaDataSyncService.transformDataToOriginalEntity(null, OriginalOrder.class)).isEmpty();
    }

    @Test
    void pagesHoldExactlyTheInstancesModifiedSince() {
        // 150 instances, created in order; the first 30 were last modified before the start time.
        JSONArray instances = new JSONArray();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            String id = String.format("PAGED-%03d", i);
            instances.add(new JSONObject()
                    .set("formInstanceId", id).set("creatorUserId", "user-li").set("modifierUserId", "user-li")
                    .set("createdTimeGMT", DateUtil.format(DateUtil.offsetMinute(DateUtil.parse("2026-01-01 00:00:00"), i), DING_TIME))
                    .set("modifiedTimeGMT", i < 30 ? "2026-01-20T00:00Z" : "2026-02-10T00:00Z")
                    .set("values", new JSONObject().set("textField_title", "Title " + i)));
            if (i >= 30) {
                expected.add(id);
            }
        }
        STUB.getData().getJSONArray("forms").add(new JSONObject()
                .set("appType", APP_TYPE).set("systemToken", SYSTEM_TOKEN).set("formUuid", "FORM-PAGED")
                .set("fields", new JSONArray().put(new JSONObject()
                        .set("fieldId", "textField_title").set("componentName", "TextField")))
                .set("instances", instances));

        List<DingPage<PurchaseOrder>> pages = new ArrayList<>();
        yidaUtil.queryPageData(APP_TYPE, SYSTEM_TOKEN, "FORM-PAGED", DateUtil.parse("2026-02-01 00:00:00"),
                PurchaseOrder.class, pages::add);

        assertThat(pages).extracting(DingPage::getCurrentPage).containsExactly(1, 2);
        assertThat(pages).extracting(DingPage::getTotalCount).containsOnly(120);
        assertThat(pages).flatExtracting(DingPage::getData).extracting(PurchaseOrder::getFormInstanceId)
                .containsExactlyElementsOf(expected);
    }

    @Test
    void formDefinitionListsTheFields() {
        GetFieldDefByUuidResponseBody body = yidaDataSyncService.getFormComponentInfo(
                dingAccessTokenService.getDingAccessToken(), APP_TYPE, SYSTEM_TOKEN, FORM_UUID);
        assertThat(body.getResult()).extracting(r -> r.getFieldId() + ":" + r.getComponentName()).containsExactly(
                "textField_title:TextField", "numberField_amount:NumberField", "dateField_due:DateField",
                "employeeField_owner:EmployeeField", "addressField_site:AddressField", "tableField_items:TableField");
        assertThat(body.getResult().get(5).getChildren()).contains("textField_item", "numberField_quantity");
    }
}
