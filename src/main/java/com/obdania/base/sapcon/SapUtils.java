/*
 * Static reflection helpers used to read annotations on beans and to fill XML documents and JCo
 * tables from them. getFieldsMappings collects the @SapField fields of a class. getElement
 * combines those fields with the @SapTable scene to append one XML element per annotated object,
 * recursing into lists and nested objects. getClassAnnotationProperty reads an annotation
 * attribute by calling its method reflectively and is used both here and by the execute service.
 * addSapQueryOption appends one validated query-option row to a JCo table.
 */
package com.obdania.base.sapcon;

import com.obdania.base.beans.HPVReport;
import com.obdania.base.beans.SapField;
import com.obdania.base.beans.SapFieldsMapping;
import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.beans.SapTable;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.ValidateMethodUtil;
import com.obdania.base.validate.beans.ParamsValidate;
import com.sap.conn.jco.JCoTable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SapUtils {

	private static Logger logger = Logger.getLogger(SapUtils.class);

	@SuppressWarnings("unchecked")
	public static List<SapFieldsMapping> getFieldsMappings(Class<?> clazz) throws PresapException {
		try {
			List<SapFieldsMapping> sapFieldsMappings = new ArrayList<SapFieldsMapping>();
			Field[] fields = ValidateMethodUtil.getBeanFields(clazz, new Field[0]);
			Method sapFieldMethod = SapField.class.getDeclaredMethod("field");
			Method isKeyMethod = SapField.class.getDeclaredMethod("isKey");
			for (Field field : fields) {
				Annotation[] annotations = field.getAnnotations();
				for (Annotation annotation : annotations) {
					if (SapField.class.isInstance(annotation)) {
						String[] sapFieldNames = (String[]) sapFieldMethod.invoke(annotation);
						boolean isKey = (Boolean) isKeyMethod.invoke(annotation);
						sapFieldsMappings.add(new SapFieldsMapping(sapFieldNames, field, isKey));
					}
				}
			}
			return sapFieldsMappings;
		} catch (Exception e) {
			throw new PresapException(ERROR_CODE.ILLEGAL, "获取对象" + clazz.toString() + "字段出现异常");
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> void getElement(Element root, T object) throws PresapException {
		try {
			Class clazz = object.getClass();
			Annotation[] classAnnotations = clazz.getAnnotations();
			for (Annotation classAnnotation : classAnnotations) {
				if (SapTable.class.isInstance(classAnnotation)) {
					String sapScene = getClassAnnotationProperty(SapTable.class, classAnnotation, "scene");
					Element objectRootElement = root.addElement(sapScene);
					List<SapFieldsMapping> sapFieldsMappings = getFieldsMappings(clazz);
					for (SapFieldsMapping sapFieldsMapping : sapFieldsMappings) {
						String[] fieldNames = sapFieldsMapping.getFieldNames();
						Field field = sapFieldsMapping.getField();
						Method getMethod = clazz.getMethod(ValidateMethodUtil.getGetMethodName(field.getName()));
						Object value = getMethod.invoke(object);
						if (null == value) {
							continue;
						}
						Class fieldClazz = value.getClass();
						// Mappings with zero or several SAP field names write nothing.
						if (fieldNames != null && fieldNames.length == 1) {
							Element fieldElement = objectRootElement.addElement(fieldNames[0]);
							// equals checks the exact class, so other List implementations fall
							// through to the text branch and are written with toString.
							if (ArrayList.class.equals(fieldClazz)) {
								ArrayList valuelist = (ArrayList) value;
								for (int i = 0; i < valuelist.size(); i++) {
									getElement(fieldElement, valuelist.get(i));
								}
							} else if (fieldClazz.toString().contains(".bgi.")) {
								getElement(fieldElement,value);
							}else{
								fieldElement.setText(value.toString());
							}
						}
					}
				}
			}
		} catch (PresapException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL, "对象组装XML ELEMENT 出现异常");
		}
	}

	/**
	 * clazz is the annotation type and propertyName one of its declared methods; the cast to T is
	 * unchecked, so a wrong T fails only at the caller. Any reflection failure becomes UNKNOWN.
	 */
	public static <T> T getClassAnnotationProperty(Class clazz, Annotation classAnnotation, String propertyName) throws PresapException {
		try {
			Method method = clazz.getDeclaredMethod(propertyName);
			@SuppressWarnings("unchecked")
			T classAnnotationProperty = (T) method.invoke(classAnnotation);
			return classAnnotationProperty;
		} catch (Exception e) {
			throw new PresapException(ERROR_CODE.UNKNOWN, "注解对象获取属性" + propertyName + "失败");
		}
	}

	/**
	 * Builds ten sample reports with alternating field values and prints the XML that getElement
	 * produces under an updateDatas root.
	 */
	public static void main(String[] args) throws PresapException {
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("UTF-8");
		Element root = document.addElement("updateDatas");
		List<HPVReport> reports = new ArrayList<HPVReport>();
		for (int i = 0; i < 10; i++) {
			HPVReport report = new HPVReport();
			report.setResultId("result" + i);
			report.setIsClosed(i % 2 == 0 ? "true" : "false");
			report.setImportUser(i % 3 == 0 ? "yyc" : "bbc");
			report.setReviewUser(i % 2 == 0 ? "xyz" : "aaa");
			reports.add(report);
		}
		for (HPVReport hpvReport : reports) {
			getElement(root,hpvReport);
		}
		System.out.println(document.asXML());
	}

	/**
	 * A row is appended only when paramsValidate returns true; an option that fails validation is
	 * skipped without error. Other exceptions become NETERROR.
	 */
	public static void addSapQueryOption(JCoTable optionTable, SapQueryOption option) throws PresapException {
		try {
			if (ValidateMethodUtil.paramsValidate(option, ParamsValidate.class)) {
				logger.info("SapQueryOption通过校验，添加值FIELDNAME=" + option.getFieldName() + ",OPTION=" + option.getOption() + ",SIGN="
						+ option.getSign() + ",LOW=" + option.getLow() + ",HIGH=" + option.getHigh());
				optionTable.appendRow();
				optionTable.setValue("FIELDNAME", option.getFieldName());
				optionTable.setValue("OPTION", option.getOption());
				optionTable.setValue("SIGN", option.getSign());
				optionTable.setValue("LOW", option.getLow());
				optionTable.setValue("HIGH", option.getHigh());
			}
		} catch (PresapException e) {
			throw e;
		} catch (Exception e) {
			throw new PresapException(ERROR_CODE.NETERROR, "SAP设置查询option条件时出现异常");
		}
	}

}
