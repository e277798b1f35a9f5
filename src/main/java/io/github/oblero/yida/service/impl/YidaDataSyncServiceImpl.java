/*
 * Fetches Yida form instances through the DingTalk Yida 1.0 client and maps each instance onto an
 * entity class by reflection. queryTableData returns a response body, and one of the two transform
 * methods walks it. For each instance, the method parses instanceValue into DingInstanceValueDto
 * items and finds target fields by their @DingFieldName id. It fills a new entity, then copies the
 * instance id, creator, modifier and GMT timestamps into fields declared on the entity's direct
 * superclass. Table components recurse into public nested classes whose lowerFirst simple name
 * equals the field name. The "original" path stores converted component objects, while the
 * "simple" path unwraps single-field basic or list components to their raw value.
 */
package io.github.oblero.yida.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.format.FastDateFormat;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.aliyun.dingtalkyida_1_0.Client;
import com.aliyun.dingtalkyida_1_0.models.GetFieldDefByUuidHeaders;
import com.aliyun.dingtalkyida_1_0.models.GetFieldDefByUuidRequest;
import com.aliyun.dingtalkyida_1_0.models.GetFieldDefByUuidResponse;
import com.aliyun.dingtalkyida_1_0.models.GetFieldDefByUuidResponseBody;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasHeaders;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasRequest;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasResponse;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasResponseBody;
import com.aliyun.dingtalkyida_1_0.models.SearchFormDatasResponseBody.SearchFormDatasResponseBodyData;
import com.aliyun.tea.TeaException;
import com.aliyun.teautil.models.RuntimeOptions;

import io.github.oblero.yida.annotation.DingFieldName;
import io.github.oblero.yida.entity.DingInstanceValueDto;
import io.github.oblero.yida.service.DingAccessTokenService;
import io.github.oblero.yida.service.DingClientService;
import io.github.oblero.yida.util.ClassUtil;
import io.github.oblero.yida.util.YidaUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Resource;

import lombok.Lombok;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * The only instance state is the two injected services. The static mapping helpers can be called
 * without them, and only queryTableData and getFormComponentInfo use them.
 */
@Slf4j
@Service
public class YidaDataSyncServiceImpl {

    /**
     * 'T' and 'Z' are quoted, so both are matched as literal characters; the times are read and
     * written in UTC, which 'Z' stands for. Precision stops at minutes.
     */
    public static final FastDateFormat DING_DATE_TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm'Z'", TimeZone.getTimeZone("UTC"));

    /**
     * This componentName marks a sub-table, whose fieldData holds an array of rows under the
     * "value" key instead of a single component payload.
     */
    private static final String TABLE_FIELD_COMPONENT = "TableField";

    /**
     * This key is read for a table's row array and, in the simple path, for the raw value of a
     * single-field component.
     */
    private static final String FIELD_VALUE_KEY = "value";


    /**
     * This service is asked for a Yida 1.0 client on every request; no client is kept in this
     * class.
     */
    @Resource
    private DingClientService dingClientService;

    /**
     * Only queryTableData uses this service, because getFormComponentInfo takes its token as a
     * parameter.
     */
    @Resource
    private DingAccessTokenService dingAccessTokenService;


    /**
     * 将钉钉返回的数据转换为指定的实体类列表。
     *
     * @param searchFormDatasResponseBody 钉钉返回的表单数据响应体
     * @param classes                     实体类Class对象
     * @return 转换后的实体类对象列表
     */
    public <T> List<T> transformDataToSimpleEntity(SearchFormDatasResponseBody searchFormDatasResponseBody,
                                                   Class<T> classes
    ) {
        // queryTableData returns a null body after an API error, and a null body here yields an
        // empty list rather than an exception.
        if (searchFormDatasResponseBody == null) {
            return new ArrayList<>();
        }
        List<SearchFormDatasResponseBodyData> formData = searchFormDatasResponseBody.getData();
        // 存储实体类字段注解与宜搭字段的映射关系
        Map<String, Field> dingNameWithFieldMap = getDingNameWithFieldMap(classes);
        // Both reflection maps depend only on the class, so they are built once per call and
        // reused for every instance in the loop.
        Map<String, Class<?>> subClassNameMap = getSubClassNameMap(classes);

        List<T> resultList = new ArrayList<>();
        // 遍历数据
        for (SearchFormDatasResponseBodyData bodyDatum : formData) {
            // 获取组件配置信息
            String instanceValue = bodyDatum.getInstanceValue();
            // instanceValue is a JSON array string, and each element becomes one
            // DingInstanceValueDto carrying fieldId, componentName and fieldData.
            List<DingInstanceValueDto> instanceValueList = JSONUtil.toList(instanceValue, DingInstanceValueDto.class);
            // The simple mapper replaces single-value components with their raw "value".
            // transformDataToOriginalEntity keeps them as component objects.
            T entity = setSimpleObjectFieldValue(instanceValueList, dingNameWithFieldMap, subClassNameMap, classes);
            // 设置实体类的基础字段
            fillDingBaseFields(entity, bodyDatum);
            // 存储实体对象
            resultList.add(entity);
        }
        return resultList;
    }

    /**
     * 将钉钉返回的数据转换为指定的实体类列表。
     *
     * @param searchFormDatasResponseBody 钉钉返回的表单数据响应体
     * @param classes                     实体类Class对象
     * @return 转换后的实体类对象列表
     */
    public <T> List<T> transformDataToOriginalEntity(SearchFormDatasResponseBody searchFormDatasResponseBody,
                                                     Class<T> classes
    ) {
        if (searchFormDatasResponseBody == null) {
            return new ArrayList<>();
        }
        List<SearchFormDatasResponseBodyData> formData = searchFormDatasResponseBody.getData();
        // 存储实体类字段注解与宜搭字段的映射关系
        Map<String, Field> dingNameWithFieldMap = getDingNameWithFieldMap(classes);
        Map<String, Class<?>> subClassNameMap = getSubClassNameMap(classes);

        List<T> resultList = new ArrayList<>();
        // 遍历数据
        for (SearchFormDatasResponseBodyData bodyDatum : formData) {
            // 获取组件配置信息
            String instanceValue = bodyDatum.getInstanceValue();
            List<DingInstanceValueDto> instanceValueList = JSONUtil.toList(instanceValue, DingInstanceValueDto.class);
            // This is the only line where this method differs from transformDataToSimpleEntity.
            // Components stay as converted objects, and tables recurse through
            // setOriginalObjectFieldValue.
            T entity = setOriginalObjectFieldValue(instanceValueList, dingNameWithFieldMap, subClassNameMap, classes);
            // 设置实体类的基础字段
            fillDingBaseFields(entity, bodyDatum);
            // 存储实体对象
            resultList.add(entity);
        }
        return resultList;
    }

    /**
     * 填充实体类从钉钉实例数据继承的基础字段
     *
     * @param entity    实体对象
     * @param bodyDatum 钉钉表单实例数据
     */
    private <T> void fillDingBaseFields(T entity, SearchFormDatasResponseBodyData bodyDatum) {
        // Each of these five names must be a field declared on the entity's direct superclass. If
        // one is missing, setDingBaseEntity throws and the whole transform stops.
        setDingBaseEntity(entity, "formInstanceId", bodyDatum.getFormInstanceId());
        setDingBaseEntity(entity, "dingCreatorUserId", bodyDatum.getCreatorUserId());
        // Timestamps are parsed as UTC with minute precision using DING_DATE_TIME_FORMAT, so the
        // GMT strings from the response must follow that pattern.
        setDingBaseEntity(entity, "dingCreatedTime", DateUtil.parse(bodyDatum.getCreatedTimeGMT(), DING_DATE_TIME_FORMAT));
        setDingBaseEntity(entity, "dingModifyUserId", bodyDatum.getModifierUserId());
        setDingBaseEntity(entity, "dingModifyTime", DateUtil.parse(bodyDatum.getModifiedTimeGMT(), DING_DATE_TIME_FORMAT));
    }

    /**
     * 设置实体类的基础字段
     *
     * @param object    实体对象
     * @param fieldName 字段名
     * @param value     字段值
     */
    public static <T> void setDingBaseEntity(T object, String fieldName, Object value) {
        try {
            Class<?> entityClass = object.getClass();
            Class<?> superClass = entityClass.getSuperclass();
            // Only the direct superclass is searched. A field declared on the entity itself or on
            // a grandparent raises NoSuchFieldException.
            Field field = superClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (Throwable e) {
            // sneakyThrow rethrows the original exception unwrapped, so callers see, for example,
            // NoSuchFieldException itself even though the signature declares nothing.
            throw Lombok.sneakyThrow(e);
        }
    }

    /**
     * 设置实体类的字段值 (原生组件数据)
     *
     * @param instanceValueList    组件配置信息
     * @param dingNameWithFieldMap 实体类字段注解与宜搭字段ID的映射
     * @param classes              实体类Class对象
     * @param <T>                  实体类类型
     * @return 实体类对象
     */
    @SneakyThrows
    public static <T> T setOriginalObjectFieldValue(List<DingInstanceValueDto> instanceValueList,
                                                    Map<String, Field> dingNameWithFieldMap,
                                                    Map<String, Class<?>> subClassNameMap,
                                                    Class<T> classes) {
        // newInstance needs an accessible no-arg constructor, and @SneakyThrows lets its checked
        // exceptions escape unwrapped.
        T entity = classes.newInstance();
        // 遍历组件配置信息并设置字段值
        for (DingInstanceValueDto instanceValueDto : instanceValueList) {
            String fieldId = instanceValueDto.getFieldId();
            String componentName = instanceValueDto.getComponentName();
            // 获取组件信息
            JSONObject fieldDataObject = instanceValueDto.getFieldData();
            // Components are matched by Yida fieldId, which is the @DingFieldName value.
            // Components with no annotated field are ignored.
            Field field = dingNameWithFieldMap.get(fieldId);
            // 如果字段不存在或fieldData为空，则跳过
            if (field == null || fieldDataObject == null || fieldDataObject.size() == 0) {
                continue;
            }
            // 处理表格字段
            if (TABLE_FIELD_COMPONENT.equals(componentName)) {
                // The row class is found through the Java field name, not the annotation id (see
                // getSubClassNameMap).
                handleTableField(entity, field, fieldDataObject, subClassNameMap, dingNameWithFieldMap);
                continue;
            }
            // 设置字段值
            Class<?> componentClass = YidaUtil.getComponentClass(componentName);
            // 将钉钉返回参数封装为对应的组件实体类
            Object fieldValue = convertFieldData(fieldDataObject, componentClass);
            // fieldValue is a new instance of the class YidaUtil gives for this component name,
            // filled by property copy from fieldData. Accessibility was already granted when the
            // map was built, and this call repeats it.
            field.setAccessible(true);
            field.set(entity, fieldValue);
        }
        return entity;
    }

    /**
     * 处理表格字段
     *
     * @param entity               实体类对象
     * @param field                字段对象
     * @param fieldDataObject      字段数据对象
     * @param <T>                  实体类类型
     * @param subClassNameMap      子实体类Class对象映射
     * @param dingNameWithFieldMap 实体类字段注解与宜搭字段ID的映射
     */
    @SneakyThrows
    private static <T> void handleTableField(T entity, Field field, Object fieldDataObject,
                                             Map<String, Class<?>> subClassNameMap,
                                             Map<String, Field> dingNameWithFieldMap) {
        // fieldData is a hutool JSONObject, which implements Map. Its "value" entry has to be a
        // JSONArray of rows for the cast to succeed.
        Map<String, Object> tableFieldMap = (Map<String, Object>) fieldDataObject;
        JSONArray tableDataArray = (JSONArray) tableFieldMap.get(FIELD_VALUE_KEY);
        List<Object> tableDataList = new ArrayList<>();
        // 获取表格字段的子实体类
        String fieldName = field.getName();
        // A field named "details" matches a public nested class Details; the row type is not read
        // from the field's generic type.
        Class<?> tableItemClass = subClassNameMap.get(fieldName);
        // 获取子实体类字段注解与宜搭字段ID的映射
        Map<String, Field> tableFieldMapping = getDingNameWithFieldMap(tableItemClass);

        // 遍历表格数据并转换为实体类对象
        for (Object rowData : tableDataArray) {
            // Each row is itself a JSON array of components and is mapped with the nested class's
            // own field map. subClassNameMap stays the top-level one, so a table inside a row is
            // looked up among the outer class's nested classes.
            List<DingInstanceValueDto> rowValueList = JSONUtil.toList((JSONArray) rowData, DingInstanceValueDto.class);
            Object rowEntity = setOriginalObjectFieldValue(rowValueList, tableFieldMapping, subClassNameMap, tableItemClass);
            tableDataList.add(rowEntity);
        }
        // 将表格数据列表设置在所属的实体类对象中
        field.setAccessible(true);
        // The field receives an ArrayList of row objects in table order, so it must be declared as
        // List or a supertype of ArrayList.
        field.set(entity, tableDataList);
    }

    /**
     * 转换字段数据为目标类型
     *
     * @param fieldDataObject 字段数据对象
     * @param targetClass     目标类类型
     * @return 转换后的目标对象
     */
    private static Object convertFieldData(Object fieldDataObject, Class<?> targetClass) {
        // A Collection input becomes a list of targetClass copies. Anything else, such as a
        // JSONObject, becomes a single copy whose properties are taken by name.
        if (fieldDataObject instanceof Collection) {
            return BeanUtil.copyToList((Collection<?>) fieldDataObject, targetClass);
        } else {
            return BeanUtil.copyProperties(fieldDataObject, targetClass);
        }
    }


    /**
     * 设置实体类的字段值
     *
     * @param instanceValueList    组件配置信息
     * @param dingNameWithFieldMap 实体类字段注解与宜搭字段ID的映射
     * @param classes              实体类Class对象
     * @param <T>                  实体类类型
     * @return 实体类对象
     */
    @SneakyThrows
    public static <T> T setSimpleObjectFieldValue(List<DingInstanceValueDto> instanceValueList,
                                                  Map<String, Field> dingNameWithFieldMap,
                                                  Map<String, Class<?>> subClassNameMap,
                                                  Class<T> classes) {
        // This method follows the same traversal as setOriginalObjectFieldValue up to conversion.
        // It differs in the unwrapping below and in recursing through handleSimpleTableField.
        T entity = classes.newInstance();
        // 遍历组件配置信息并设置字段值
        for (DingInstanceValueDto instanceValueDto : instanceValueList) {
            String fieldId = instanceValueDto.getFieldId();
            String componentName = instanceValueDto.getComponentName();
            // 获取组件信息
            JSONObject fieldDataObject = instanceValueDto.getFieldData();
            Field field = dingNameWithFieldMap.get(fieldId);
            // 如果字段不存在或fieldData为空，则跳过
            if (field == null || fieldDataObject == null || fieldDataObject.size() == 0) {
                continue;
            }
            // 处理表格字段
            if (TABLE_FIELD_COMPONENT.equals(componentName)) {
                handleSimpleTableField(entity, field, fieldDataObject, subClassNameMap, dingNameWithFieldMap);
                continue;
            }
            // 设置字段值
            Class<?> componentClass = YidaUtil.getComponentClass(componentName);
            // 将钉钉返回参数封装为对应的组件实体类
            Object fieldValue = convertFieldData(fieldDataObject, componentClass);
            // 如果字段类型是基本类型或集合类型则直接取value 值
            Field[] componentFields = componentClass.getDeclaredFields();
            // Unwrapping applies when the component class declares exactly one field and ClassUtil
            // reports that field as basic or a list. In that case the raw "value" entry replaces
            // the converted object. For example, a component class whose only field is a String,
            // with fieldData {"value":"abc"}, sets the entity field to "abc".
            if (componentFields.length == 1) {
                Field singleField = componentFields[0];
                if (ClassUtil.isBasicTypeOrList(singleField)) {
                    fieldValue = fieldDataObject.get(FIELD_VALUE_KEY);
                }
            }
            field.setAccessible(true);
            field.set(entity, fieldValue);
        }
        return entity;
    }

    /**
     * 处理表格字段
     *
     * @param entity               实体类对象
     * @param field                字段对象
     * @param fieldDataObject      字段数据对象
     * @param <T>                  实体类类型
     * @param subClassNameMap      子实体类Class对象映射
     * @param dingNameWithFieldMap 实体类字段注解与宜搭字段ID的映射
     */
    @SneakyThrows
    private static <T> void handleSimpleTableField(T entity, Field field, Object fieldDataObject,
                                                   Map<String, Class<?>> subClassNameMap,
                                                   Map<String, Field> dingNameWithFieldMap) {
        // This method matches handleTableField except that rows go through
        // setSimpleObjectFieldValue, so cells are unwrapped the same way as top-level fields.
        Map<String, Object> tableFieldMap = (Map<String, Object>) fieldDataObject;
        JSONArray tableDataArray = (JSONArray) tableFieldMap.get(FIELD_VALUE_KEY);
        List<Object> tableDataList = new ArrayList<>();
        // 获取表格字段的子实体类
        String fieldName = field.getName();
        Class<?> tableItemClass = subClassNameMap.get(fieldName);
        // 获取子实体类字段注解与宜搭字段ID的映射
        Map<String, Field> tableFieldMapping = getDingNameWithFieldMap(tableItemClass);

        // 遍历表格数据并转换为实体类对象
        for (Object rowData : tableDataArray) {
            List<DingInstanceValueDto> rowValueList = JSONUtil.toList((JSONArray) rowData, DingInstanceValueDto.class);
            // Recursion passes the top-level subClassNameMap down, matching the original variant.
            Object rowEntity = setSimpleObjectFieldValue(rowValueList, tableFieldMapping, subClassNameMap, tableItemClass);
            tableDataList.add(rowEntity);
        }
        // 将表格数据列表设置在所属的实体类对象中
        field.setAccessible(true);
        field.set(entity, tableDataList);
    }

    /**
     * 获取实体类公共内部类（类名首字母小写）与其Class对象的映射
     *
     * @param classes 实体类Class对象
     * @param <T>     实体类类型
     * @return 内部类名与Class对象的映射
     */
    public static <T> Map<String, Class<?>> getSubClassNameMap(Class<T> classes) {
        Map<String, Class<?>> subClassMap = new HashMap<>();
        // getClasses returns public member classes, including those inherited from superclasses,
        // so non-public nested classes are never mapped.
        for (Class<?> innerClass : classes.getClasses()) {
            String fullName = innerClass.getName();
            // The text after the last '$' is taken as the simple name, so the key for
            // Order$Details becomes "details". A repeated key replaces the earlier entry.
            String simpleName = StrUtil.subAfter(fullName, "$", true);
            String camelCaseName = StrUtil.lowerFirst(simpleName);
            subClassMap.put(camelCaseName, innerClass);
        }
        return subClassMap;
    }

    /**
     * 获取实体类字段注解与宜搭字段ID的映射
     *
     * @param classes 实体类Class对象
     * @param <T>     实体类类型
     * @return 字段注解与宜搭字段ID的映射
     */
    public static <T> Map<String, Field> getDingNameWithFieldMap(Class<T> classes) {
        // getDeclaredFields covers only this class, so annotated fields in a parent are not mapped
        // here. Parent base fields are set separately by setDingBaseEntity.
        Field[] declaredFields = classes.getDeclaredFields();
        Map<String, Field> fieldMapping = new HashMap<>();
        for (Field field : declaredFields) {
            DingFieldName annotation = field.getAnnotation(DingFieldName.class);
            if (annotation != null) {
                String dingFieldId = annotation.value();
                field.setAccessible(true);
                // When two fields carry the same id, the later one in getDeclaredFields order
                // wins, and that order is not specified.
                fieldMapping.put(dingFieldId, field);
            }
        }
        return fieldMapping;
    }


    /**
     * 查询钉钉表单数据
     *
     * @param searchFormDatasRequest 查询表单数据的请求参数
     * @return 钉钉返回的表单数据响应体
     */
    public SearchFormDatasResponseBody queryTableData(SearchFormDatasRequest searchFormDatasRequest) {
        // API errors (TeaException) are logged and turned into a null body, which both transform
        // methods treat as empty. Any other exception is wrapped and rethrown.
        try {
            // 获取钉钉客户端实例
            Client client = dingClientService.yidaClient();
            // 构建请求头，包含访问令牌
            SearchFormDatasHeaders searchFormDatasHeaders = new SearchFormDatasHeaders();
            // A token is requested for every query; this class does not cache it.
            searchFormDatasHeaders.xAcsDingtalkAccessToken = dingAccessTokenService.getDingAccessToken();
            // 调用封装好的方法发送请求
            SearchFormDatasResponse searchFormDatasResponse = client.searchFormDatasWithOptions(
                    searchFormDatasRequest,
                    searchFormDatasHeaders,
                    new RuntimeOptions()
            );
            // 返回表单数据响应体
            return searchFormDatasResponse.getBody();
        } catch (TeaException err) {
            // 处理API异常
            log.error("查询钉钉表单数据失败，错误代码: {}, 错误信息: {}", err.code, err.message, err);
            // 返回 null
            return null;
        } catch (Exception ex) {
            // 处理其他异常
            log.error("查询钉钉表单数据时发生异常", ex);
            throw new RuntimeException("查询钉钉表单数据失败", ex);
        }
    }


    /**
     * 获取表单组件信息
     * @param accessToken 钉钉开放平台 组织凭证
     * @param appType 应用 key
     * @param systemToken 系统 key
     * @param formUuid 表单 key
     * @return 钉钉返回表单组件详细信息
     */
    public GetFieldDefByUuidResponseBody getFormComponentInfo(String accessToken,
                                                              String appType,
                                                              String systemToken,
                                                              String formUuid
    ) {
        // Unlike queryTableData, this method rethrows both kinds of failure wrapped in
        // RuntimeException, so it never returns null from an error path.
        try {
            // 获取钉钉客户端实例
            Client client = dingClientService.yidaClient();
            // 头部信息
            GetFieldDefByUuidHeaders getFieldDefByUuidHeaders = new GetFieldDefByUuidHeaders();
            // The caller's token is used here instead of the one from DingAccessTokenService.
            getFieldDefByUuidHeaders.xAcsDingtalkAccessToken = accessToken;
            // 接口请求信息
            GetFieldDefByUuidRequest getFieldDefByUuidRequest = new GetFieldDefByUuidRequest()
                    .setAppType(appType)
                    .setSystemToken(systemToken)
                    .setFormUuid(formUuid)
                    .setUserId("10001");
            // 调用接口
            GetFieldDefByUuidResponse response = client.getFieldDefByUuidWithOptions(getFieldDefByUuidRequest, getFieldDefByUuidHeaders, new RuntimeOptions());
            // 获取表单定义信息
            GetFieldDefByUuidResponseBody body = response.getBody();
            log.info("成功获取表单组件信息，表单UUID: {}", formUuid);
            return body;
        } catch (TeaException err) {
            // 处理API异常
            log.error("获取表单组件信息失败，错误代码: {}, 错误信息: {}", err.code, err.message, err);
            throw new RuntimeException(err);
        } catch (Exception ex) {
            // 处理其他异常
            log.error("获取表单组件信息时发生异常，表单UUID: {}", formUuid, ex);
            throw new RuntimeException(ex);
        }
    }
}
