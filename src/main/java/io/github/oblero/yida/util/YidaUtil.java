/*
 * Queries form data through the DingTalk Yida SDK and turns the results into entity objects.
 * Spring calls setApplicationContext on this component, which copies four beans into static fields
 * that every static method depends on, so the helpers work only after the context has created this
 * bean. Requests carry the configured DingTalk user ID, zh_CN and a gmt_create dynamic order, and
 * go out through queryTableData with a fresh access token. queryPageData first asks for one record
 * to learn the total count, then fetches pages of 100 and hands each converted page to a callback.
 */
package io.github.oblero.yida.util;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.aliyun.dingtalkyida_1_0.Client;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasHeaders;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasRequest;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasResponse;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasResponseBody;
import com.aliyun.teautil.models.RuntimeOptions;

import io.github.oblero.yida.annotation.DingFieldName;
import io.github.oblero.yida.entity.DingPage;
import io.github.oblero.yida.properties.DingProperties;
import io.github.oblero.yida.service.DingAccessTokenService;
import io.github.oblero.yida.service.DingClientService;
import io.github.oblero.yida.service.impl.YidaDataSyncServiceImpl;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * <p>
 *  yida工具;
 * </p>
 */
@Component
public class YidaUtil implements ApplicationContextAware{

    private final static Logger log = LoggerFactory.getLogger(YidaUtil.class);


    /**
     * Static copies of Spring beans assigned in setApplicationContext; until then they are null
     * and the methods reading them throw NullPointerException.
     */
    private static DingClientService clientService;

    private static DingAccessTokenService dingAccessTokenService;

    private static YidaDataSyncServiceImpl yidaDataSyncService;

    private static DingProperties dingProperties;

    /**
     * Base request for queryPageData, without paging or a modified-from time; unlike
     * quickCreateBaseRequest it does not check that the user ID is configured.
     */
    private SearchFormDatasRequest dingStandardRequest(String appToken, String systemToken, String formId) {
        SearchFormDatasRequest searchFormDatasRequest  = new SearchFormDatasRequest();
        searchFormDatasRequest.setAppType(appToken);
        searchFormDatasRequest.setDynamicOrder("{\"gmt_create\":\"+\"}");
        searchFormDatasRequest.setFormUuid(formId);
        searchFormDatasRequest.setLanguage("zh_CN");
        searchFormDatasRequest.setSystemToken(systemToken);
        searchFormDatasRequest.setUserId(dingProperties.getDingUserId());
        return searchFormDatasRequest;
    }

    /**
     * A client comes from DingClientService, and the access token is fetched anew for each call.
     * Any SDK failure is logged with the form UUID and rethrown wrapped in a RuntimeException, so
     * a failed call never returns null.
     */
    public static SearchFormDatasResponseBody queryTableData(SearchFormDatasRequest searchFormDatasRequest) {
        SearchFormDatasResponseBody data = null;
        Client client = clientService.yidaClient();

        SearchFormDatasHeaders searchFormDatasHeaders = new SearchFormDatasHeaders();
        searchFormDatasHeaders.xAcsDingtalkAccessToken = dingAccessTokenService.getDingAccessToken();
        try {
            SearchFormDatasResponse searchFormDatasResponse = client.searchFormDatasWithOptions(searchFormDatasRequest, searchFormDatasHeaders, new RuntimeOptions());
            data = searchFormDatasResponse.getBody();
        } catch (Exception e) {
            log.error("表单号：{}，查询数据失败"+e.getMessage(),searchFormDatasRequest.formUuid);
            throw new RuntimeException(e);

        }
        return data;
    }

    /**
     * 快捷查询表单
     */
    public static SearchFormDatasResponseBody quickQueryTableSingle(String appToken, String systemToken, String formId, Date modifiedFrom) {
        // Fails fast when no user ID is configured, before any network call.
        if (StrUtil.isBlank(dingProperties.getDingUserId()))
            throw new RuntimeException("请配置用以查询的钉钉用户ID");
        SearchFormDatasRequest searchFormDatasRequest  = new SearchFormDatasRequest();
        searchFormDatasRequest.setAppType(appToken);
        searchFormDatasRequest.setSystemToken(systemToken);
        searchFormDatasRequest.setUserId(dingProperties.getDingUserId());
        searchFormDatasRequest.setLanguage("zh_CN");
        searchFormDatasRequest.setFormUuid(formId);
        // Page 1 with size 1 keeps the response small; queryPageData only reads its total count of
        // records modified since modifiedFrom.
        searchFormDatasRequest.setCurrentPage(1);
        searchFormDatasRequest.setPageSize(1);
        searchFormDatasRequest.setDynamicOrder("{\"gmt_create\":\"+\"}");
        searchFormDatasRequest.setModifiedFromTimeGMT(DateUtil.format(modifiedFrom,YidaDataSyncServiceImpl.DING_DATE_TIME_FORMAT));
        return queryTableData(searchFormDatasRequest);
    }

    /**
     * Returns the request unsent and without paging, so the caller must set page number and size;
     * a null modifiedFrom leaves the time filter unset.
     */
    public static SearchFormDatasRequest quickCreateBaseRequest(String appToken, String systemToken, String formId, Date modifiedFrom) {
        if (StrUtil.isBlank(dingProperties.getDingUserId()))
            throw new RuntimeException("请配置用以查询的钉钉用户ID");
        SearchFormDatasRequest searchFormDatasRequest  = new SearchFormDatasRequest();
        searchFormDatasRequest.setAppType(appToken);
        searchFormDatasRequest.setSystemToken(systemToken);
        searchFormDatasRequest.setUserId(dingProperties.getDingUserId());
        searchFormDatasRequest.setLanguage("zh_CN");
        searchFormDatasRequest.setFormUuid(formId);
        searchFormDatasRequest.setDynamicOrder("{\"gmt_create\":\"+\"}");
        if (modifiedFrom!= null)
            searchFormDatasRequest.setModifiedFromTimeGMT(DateUtil.format(modifiedFrom,YidaDataSyncServiceImpl.DING_DATE_TIME_FORMAT));
        return searchFormDatasRequest;
    }


    /**
     * 获取实体类所有公共内部类 <类名首字母小写,类><br>
     * @param classes 外部类class<br>
     * @param <T> 外部类<br>
     * @return 内部类类名作为key<br>
     */
    private static <T> Map<String, Class<?>> getSubClassNameMap(Class<T> classes) {
        // getClasses returns only public member classes, including inherited ones.
        Class<?>[] aClasses = classes.getClasses();
        HashMap<String, Class<?>> stringClassHashMap = new HashMap<>();
        for (Class<?> aClass : aClasses) {
            String name = aClass.getName();

            // Keeps the text after the last '$', e.g. Outer$InnerItem becomes InnerItem, then
            // innerItem; for Outer$A$B only B is kept, so same-named nested classes overwrite each
            // other.
            String simpleName = StrUtil.subAfter(name, "$", true);
            stringClassHashMap.put(StrUtil.lowerFirst(simpleName), aClass);
        }
        return stringClassHashMap;
    }

    /**
     * 获取实体类字段 <name,filed><br>
     * @param classes note实体类class<br>
     * @param <T> note实体类<br>
     * @return name作为key<br>
     */
    private static <T> Map<String, Field> getDingNameWithFieldMap(Class<T> classes) {
        Field[] declaredFields = classes.getDeclaredFields();
        HashMap<String, Field> dingNameWithFieldHashMap = new HashMap<>();
        for (Field declaredField : declaredFields) {
            // Every declared field must carry @DingFieldName, otherwise value() on the null
            // annotation throws NullPointerException; when two fields share a name value, the
            // later one replaces the earlier.
            DingFieldName annotation = declaredField.getAnnotation(DingFieldName.class);
            String value = annotation.value();
            declaredField.setAccessible(true);
            dingNameWithFieldHashMap.put(value, declaredField);
        }
        return dingNameWithFieldHashMap;
    }

    /**
     * 为dingBaseEntity 字段赋值<br>
     * @param object 实体类<br>
     * @param filedName 字段名称<br>
     * @param value 字段值<br>
     * @param <T> 实体类<br>
     */
    @SneakyThrows
    public static <T> void setDingBaseEntity(T object,String filedName,Object value) {
        // Looks only in the immediate superclass of the runtime class; a field declared elsewhere
        // throws NoSuchFieldException, rethrown unchecked by @SneakyThrows, and a value of the
        // wrong type makes field.set throw IllegalArgumentException.
        Class<?> aClass = object.getClass();
        Class<?> superclass = aClass.getSuperclass();
        Field field = superclass.getDeclaredField(filedName);
        field.setAccessible(true);
        field.set(object,value);
    }

    public static String getComponentType(String componentName) {
        // Null and empty names return null without a lookup; unregistered names also yield null.
        if (componentName == null || componentName.isEmpty()) {
            return null;
        }
        return YidaConstantUtil.COMPONENT_TYPE_MAP.get(componentName);
    }

    public static Class<?> getComponentClass(String componentName) {
        if (componentName == null || componentName.isEmpty()) {
            return null;
        }
        return YidaConstantUtil.COMPONENT_CLASS_MAP.get(componentName);
    }

    public static <T> List<T> transformDataToOriginalEntity(SearchFormDatasResponseBody searchFormDatasResponseBody,Class<T> classes) {
        // Delegates to the sync service bean, so setApplicationContext must have run first.
        return yidaDataSyncService.transformDataToOriginalEntity(searchFormDatasResponseBody, classes);
    }

    public static <T> List<T> transformDataToSimpleEntity(SearchFormDatasResponseBody searchFormDatasResponseBody,Class<T> classes) {
        return yidaDataSyncService.transformDataToSimpleEntity(searchFormDatasResponseBody, classes);
    }


    /**
     * 分页查询钉钉数据
     */
    public <T> void queryPageData(String appToken, String systemToken, String formId, Date startModifyTime, Class<T> classes, Consumer<DingPage<T>> consumer) {
        // Built once and reused for every page; only the page number changes in the loop.
        SearchFormDatasRequest searchFormDatasRequest = dingStandardRequest(appToken, systemToken, formId);
        searchFormDatasRequest.setModifiedFromTimeGMT(DateUtil.format(startModifyTime,YidaDataSyncServiceImpl.DING_DATE_TIME_FORMAT));
        // A separate one-record query supplies the total that decides how many pages to fetch.
        SearchFormDatasResponseBody searchFormDatasResponseBody = quickQueryTableSingle(appToken, systemToken, formId, startModifyTime);
        Integer totalCount = searchFormDatasResponseBody.getTotalCount().intValue();
        // Ceiling division by the page size of 100: 250 records give 2 pages plus 1 for the
        // remainder of 50, so 3; exactly 200 give 2; 0 records give 0 pages and the consumer is
        // never called.
        int pageCount = totalCount/100;
        if (totalCount%100 > 0) {
            pageCount +=1;
        }
        for (int i = 1; i <= pageCount ; i++) {
            searchFormDatasRequest.setCurrentPage(i);
            searchFormDatasRequest.setPageSize(100);
            SearchFormDatasResponseBody pageBody = YidaUtil.queryTableData(searchFormDatasRequest);
            List<T> dingTalkAllData = YidaUtil.transformDataToSimpleEntity(pageBody, classes);
            // Each page carries the total from the initial count, the size 100 and the page number
            // reported by the response.
            DingPage<T> dingPage = new DingPage<>(totalCount, 100, pageBody.currentPage.intValue(),dingTalkAllData);
            consumer.accept(dingPage);
        }
    }

    /**
     * Spring calls this when creating the bean; getBean throws BeansException if any of the four
     * beans is missing, so the bean fails to initialise.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        YidaUtil.dingAccessTokenService = applicationContext.getBean(DingAccessTokenService.class);
        YidaUtil.clientService = applicationContext.getBean(DingClientService.class);
        YidaUtil.yidaDataSyncService = applicationContext.getBean(YidaDataSyncServiceImpl.class);
        YidaUtil.dingProperties = applicationContext.getBean(DingProperties.class);
    }

}
