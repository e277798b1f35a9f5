/*
 * Holds two lookup tables keyed by form component type name, both filled once in a static
 * initializer when the class is first loaded. COMPONENT_TYPE_MAP maps each of the 25 names to the
 * same string, so it works as a check that returns the canonical name. COMPONENT_CLASS_MAP maps
 * the same 25 names to the matching component entity class, so a type name read from a form can be
 * turned into a Java type. YidaUtil.getComponentType and getComponentClass read these maps after
 * rejecting null or empty names.
 */
package io.github.oblero.yida.util;

import io.github.oblero.yida.entity.component.AddressField;
import io.github.oblero.yida.entity.component.AssociationFormField;
import io.github.oblero.yida.entity.component.AttachmentField;
import io.github.oblero.yida.entity.component.CC_ChineseIdField;
import io.github.oblero.yida.entity.component.CC_PhoneNumberField;
import io.github.oblero.yida.entity.component.CascadeDateField;
import io.github.oblero.yida.entity.component.CascadeSelectField;
import io.github.oblero.yida.entity.component.CheckboxField;
import io.github.oblero.yida.entity.component.CountrySelectField;
import io.github.oblero.yida.entity.component.DateField;
import io.github.oblero.yida.entity.component.DepartmentSelectField;
import io.github.oblero.yida.entity.component.DigitalSignatureField;
import io.github.oblero.yida.entity.component.EditorField;
import io.github.oblero.yida.entity.component.EmployeeField;
import io.github.oblero.yida.entity.component.ImageField;
import io.github.oblero.yida.entity.component.LocationField;
import io.github.oblero.yida.entity.component.MultiSelectField;
import io.github.oblero.yida.entity.component.NumberField;
import io.github.oblero.yida.entity.component.RadioField;
import io.github.oblero.yida.entity.component.RateField;
import io.github.oblero.yida.entity.component.SelectField;
import io.github.oblero.yida.entity.component.SerialNumberField;
import io.github.oblero.yida.entity.component.TableField;
import io.github.oblero.yida.entity.component.TextField;
import io.github.oblero.yida.entity.component.TextareaField;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so the maps can be read without an instance.
 */
public class YidaConstantUtil {


    /**
     * Identity map: key and value are the same string, e.g. "RadioField" -> "RadioField", so a
     * lookup returns the name itself for a registered type and null for anything else, such as a
     * misspelled or new component name.
     */
    public static final Map<String,String> COMPONENT_TYPE_MAP = new HashMap<>();

    /**
     * Maps a type name to its entity class, e.g. "TableField" -> TableField.class; callers get
     * null for unregistered names, so a new component type needs its entity class imported here
     * and an entry in this map.
     */
    public static final Map<String,Class<?>> COMPONENT_CLASS_MAP = new HashMap<>();

    static {
        // Keys here must stay in step with COMPONENT_CLASS_MAP: a name registered in only one map
        // would be recognised by getComponentType but get a null class from getComponentClass, or
        // the reverse. Both blocks list the same 25 names in the same order.
        COMPONENT_TYPE_MAP.put("TableField","TableField");
        COMPONENT_TYPE_MAP.put("LocationField","LocationField");
        COMPONENT_TYPE_MAP.put("AttachmentField","AttachmentField");
        COMPONENT_TYPE_MAP.put("ImageField","ImageField");
        COMPONENT_TYPE_MAP.put("AssociationFormField","AssociationFormField");
        COMPONENT_TYPE_MAP.put("CC_ChineseIdField","CC_ChineseIdField");
        COMPONENT_TYPE_MAP.put("CheckboxField","CheckboxField");
        COMPONENT_TYPE_MAP.put("RadioField","RadioField");
        COMPONENT_TYPE_MAP.put("TextField","TextField");
        COMPONENT_TYPE_MAP.put("AddressField","AddressField");
        COMPONENT_TYPE_MAP.put("DigitalSignatureField","DigitalSignatureField");
        COMPONENT_TYPE_MAP.put("EmployeeField","EmployeeField");
        COMPONENT_TYPE_MAP.put("TextareaField","TextareaField");
        COMPONENT_TYPE_MAP.put("CascadeDateField","CascadeDateField");
        COMPONENT_TYPE_MAP.put("EditorField","EditorField");
        COMPONENT_TYPE_MAP.put("RateField","RateField");
        COMPONENT_TYPE_MAP.put("CascadeSelectField","CascadeSelectField");
        COMPONENT_TYPE_MAP.put("CountrySelectField","CountrySelectField");
        COMPONENT_TYPE_MAP.put("MultiSelectField","MultiSelectField");
        COMPONENT_TYPE_MAP.put("DepartmentSelectField","DepartmentSelectField");
        COMPONENT_TYPE_MAP.put("CC_PhoneNumberField","CC_PhoneNumberField");
        COMPONENT_TYPE_MAP.put("NumberField","NumberField");
        COMPONENT_TYPE_MAP.put("SelectField","SelectField");
        COMPONENT_TYPE_MAP.put("SerialNumberField","SerialNumberField");
        COMPONENT_TYPE_MAP.put("DateField","DateField");

        // Each class literal must match its key exactly; a mismatched pair would make callers
        // build the wrong component type for that name without any error.
        COMPONENT_CLASS_MAP.put("TableField",TableField.class);
        COMPONENT_CLASS_MAP.put("LocationField",LocationField.class);
        COMPONENT_CLASS_MAP.put("AttachmentField",AttachmentField.class);
        COMPONENT_CLASS_MAP.put("ImageField",ImageField.class);
        COMPONENT_CLASS_MAP.put("AssociationFormField",AssociationFormField.class);
        COMPONENT_CLASS_MAP.put("CC_ChineseIdField",CC_ChineseIdField.class);
        COMPONENT_CLASS_MAP.put("CheckboxField",CheckboxField.class);
        COMPONENT_CLASS_MAP.put("RadioField",RadioField.class);
        COMPONENT_CLASS_MAP.put("TextField",TextField.class);
        COMPONENT_CLASS_MAP.put("AddressField",AddressField.class);
        COMPONENT_CLASS_MAP.put("DigitalSignatureField",DigitalSignatureField.class);
        COMPONENT_CLASS_MAP.put("EmployeeField",EmployeeField.class);
        COMPONENT_CLASS_MAP.put("TextareaField",TextareaField.class);
        COMPONENT_CLASS_MAP.put("CascadeDateField",CascadeDateField.class);
        COMPONENT_CLASS_MAP.put("EditorField",EditorField.class);
        COMPONENT_CLASS_MAP.put("RateField",RateField.class);
        COMPONENT_CLASS_MAP.put("CascadeSelectField",CascadeSelectField.class);
        COMPONENT_CLASS_MAP.put("CountrySelectField",CountrySelectField.class);
        COMPONENT_CLASS_MAP.put("MultiSelectField",MultiSelectField.class);
        COMPONENT_CLASS_MAP.put("DepartmentSelectField",DepartmentSelectField.class);
        COMPONENT_CLASS_MAP.put("CC_PhoneNumberField",CC_PhoneNumberField.class);
        COMPONENT_CLASS_MAP.put("NumberField",NumberField.class);
        COMPONENT_CLASS_MAP.put("SelectField",SelectField.class);
        COMPONENT_CLASS_MAP.put("SerialNumberField",SerialNumberField.class);
        COMPONENT_CLASS_MAP.put("DateField",DateField.class);
    }


}
