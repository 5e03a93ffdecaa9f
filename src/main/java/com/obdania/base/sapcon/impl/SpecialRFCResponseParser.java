/*
 * Turns the result of a finished JCo function call into a SapResponse whose result holds, for each
 * row of the ES_OUT table, a list of SNode trees. getTweenStructs walks ES_OUT row by row, and
 * buildStruct sends every field through parse. parse recurses via parseStruct and parseTable into
 * inner structures and tables, so each SNode carries a name, the JCo type string and either a raw
 * value or a list of child nodes. Unlike the other two parsers, the result is built before ET_MSG
 * is scanned, so an "E" message still returns the parsed rows with status false. getTotal reads
 * ZCOUNT from ES_EXPORT.
 */
package com.obdania.base.sapcon.impl;

import com.obdania.base.beans.SapResponse;
import com.obdania.base.beans.TweenStruct;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.sapcon.BaseLogicHandler;
import com.obdania.base.sapcon.DefaultLogicHandler;
import com.obdania.base.sapcon.IRFCResponseParser;
import com.obdania.base.sapcon.special.SNode;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 
 * 描述：将ES_OUT表解析为SNode结构
 *
 */
@Service
public class SpecialRFCResponseParser implements IRFCResponseParser {

	/**
	 * ES_OUT is read from the export parameter list and ET_MSG from the table parameter list. Each
	 * message row overwrites the message text, and the first "E" row returns at once without
	 * setting a total.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> SapResponse parse(JCoFunction function, Class<T> clazz)
			throws PresapException {
		try {
			logger.info("presap-base 解析返回数据");
			JCoParameterList output = function.getTableParameterList();
			SapResponse sapResponse = new SapResponse();
			JCoTable msgTable = output.getTable("ET_MSG");
			boolean loopFlag = !msgTable.isEmpty();


			// Because ES_OUT is parsed first, a failure there throws before any ET_MSG text is
			// read.
			JCoParameterList exportParamList = function.getExportParameterList();

			List<TweenStruct> tweenStructs = this.getTweenStructs(exportParamList);
			List<List<SNode>> snodes = new ArrayList<List<SNode>>();
			// Each TweenStruct contributes its SNode list, so the result is a List<List<SNode>>
			// with one entry per ES_OUT row.
			for(int i =0; i < tweenStructs.size(); i++){
				TweenStruct struct = tweenStructs.get(i);
				snodes.add(struct.getSNodes());
			}
			
			sapResponse.setResult(snodes);


			// loopFlag was set from isEmpty before parsing; an empty ET_MSG goes straight to the
			// total and status true.
			while(loopFlag) {
				String msg = (String)msgTable.getValue("MESSAGE");
				String type = (String)msgTable.getValue("TYPE");
				logger.info("解析ET_MSG,返回 msg=" + msg+",type=" +type);
				sapResponse.setMessage(msg);
				if ("E".equals(type)) {
					sapResponse.setStatus(false);
					return sapResponse;
				}
				loopFlag = msgTable.nextRow();
			}
			

			sapResponse.setTotal(getTotal(function));
			sapResponse.setStatus(true);
			
			
			return sapResponse;
		} catch(PresapException e) {
			throw e;
		} catch(Exception e) {
			// Exceptions other than PresapException become an ILLEGAL PresapException. Errors
			// inside getTweenStructs arrive here already wrapped and pass through.
			logger.error(e);
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析出现异常");
		}
	}
	
	/**
	 * Compares the runtime class's canonical name, ignoring case, with JCo's default table
	 * implementation class; isStruct does the same with the structure class.
	 */
	private boolean isTable(String classCanonicalName){
		return "com.sap.conn.jco.rt.DefaultTable".equalsIgnoreCase(classCanonicalName);
	}
	private boolean isStruct(String classCanonicalName){
		return "com.sap.conn.jco.rt.DefaultStructure".equalsIgnoreCase(classCanonicalName);
	}
	/**
	 * A null value is neither table nor structure, so parseTable keeps null columns as plain
	 * values.
	 */
	private boolean isTable(Object instance){
		if(instance == null)return false;
		return isTable(instance.getClass().getCanonicalName());
	}
	private boolean isStruct(Object instance){
		if(instance == null)return false;
		return isStruct(instance.getClass().getCanonicalName());
	}
	
	
	/**
	 * Returns null for a null or empty list. Otherwise it returns one parsed node per element, in
	 * order, all sharing one handler; an element that is not a JCoField makes the cast throw.
	 */
	private Object buildStruct(List<Object> values){

		if(values == null || values.isEmpty())return null;

		//创建一个普通的数据容器
		BaseLogicHandler handler = new DefaultLogicHandler(); 
		List<Object> structs = new ArrayList<Object>();
		for(int i = 0; i < values.size(); i++){
			JCoField jCoField = (JCoField) values.get(i);
			Object childStruct = parse(jCoField, handler);
			structs.add(childStruct);
		}
		return structs;

	}
	
	
	/**
	 * Works like the list form but takes the fields from the structure's field iterator. A null
	 * structure gives null.
	 */
	private Object buildStruct(JCoStructure jstruct){

		if(jstruct == null)return null;

		JCoFieldIterator fieldIterator = jstruct.getFieldIterator();
		BaseLogicHandler handler = new DefaultLogicHandler();
		List<Object> structs = new ArrayList<Object>();
		while (fieldIterator.hasNextField()) {
			JCoField jCoField = fieldIterator.nextField();
			Object childStruct = parse(jCoField, handler);
			structs.add(childStruct);
		}
		return structs;

	}
	
	
	/**
	 * Builds one SNode from a field, always setting its name and JCo type string. The value is
	 * chosen by the type string: a list of child nodes for "STRUCTURE", a list of rows for
	 * "TABLE", and the raw JCo value otherwise. Recursion depth follows the nesting of the JCo
	 * data.
	 */
	@SuppressWarnings("unused")
	private Object parse(JCoField jCoField, BaseLogicHandler handler){
		SNode struct = new SNode();
		String fieldTypeName = jCoField.getTypeAsString();
		String fieldName = jCoField.getName();
		Object fieldValue = jCoField.getValue();
		struct.setName(fieldName);
		struct.setNodeType(fieldTypeName);

		if("STRUCTURE".equals(fieldTypeName)){
			struct.setValue(parseStruct(jCoField, handler));
		}else if("TABLE".equals(fieldTypeName)){
			struct.setValue(parseTable(jCoField, handler));

		}else{
			//处理基本类型的值
			struct.setValue(fieldValue);
		}
		
		return struct;
	}

	/**
	 * Returns one parsed SNode per record field of the inner structure, in field order.
	 */
	private Object parseStruct(JCoField jCoField, BaseLogicHandler handler){

		JCoStructure fieldInstanceAsStruct = jCoField.getStructure();
		JCoRecordFieldIterator childIter = fieldInstanceAsStruct.getRecordFieldIterator();
		List<Object> rows = new ArrayList<Object>();
		while (childIter.hasNextField()) {
			Object childStruct = parse(childIter.nextField(), handler);
			rows.add(childStruct);
		}
		return rows;
	}

	/**
	 * Returns one list of SNodes per table row, advancing the table cursor with nextRow; an empty
	 * table gives an empty list.
	 */
	private Object parseTable(JCoField jCoField, BaseLogicHandler handler){

		JCoTable selfAsTable = jCoField.getTable();
		boolean loop = !selfAsTable.isEmpty();
		List<Object> rows = new ArrayList<Object>();
		while(loop) {
			List<Object> row = readRow(selfAsTable);

			List<Object> parsedCols = new ArrayList<Object>();
			for (int i = 0; i < row.size(); i++) {
				SNode columnAsSNode = (SNode) row.get(i);
				Object colVal = columnAsSNode.getValue();
				SNode parsedCol = new SNode();
				// Only values whose runtime class is the JCo default table or structure are
				// recursed, through the current row's field of that column. Other columns reuse the
				// SNode built by readRow.
				if(isTable(colVal) || isStruct(colVal)){
					Object struct = parse(selfAsTable.getField(columnAsSNode.getName()), handler);
					parsedCol.setValue(struct);
				}else{
					parsedCol = columnAsSNode;
				}

				// Name and type are copied here because the recursion branch starts from a fresh
				// SNode. For a reused column node this writes back the same values.
				parsedCol.setName(columnAsSNode.getName());
				parsedCol.setNodeType(columnAsSNode.getNodeType());
				parsedCols.add(parsedCol);

			}
			rows.add(parsedCols);
			loop = selfAsTable.nextRow();
		}

		return rows;

	}
	
	/**
	 * Passes the pair on only when a handler is given; with null it does nothing.
	 */
	private void tryHandleAsPrimitiveType(String key, Object value, BaseLogicHandler handler){
		if(handler != null){
			handler.handle(key, value);
		}
	}

	/**
	 * 读取当前行
	 */
	private List<Object> readRow(JCoTable selfTble){

		// Reads only the row the table cursor is on, and callers advance with nextRow. Column
		// values are stored raw, including inner tables and structures; parseTable decides which
		// of them to recurse into.
		JCoRecordFieldIterator iter = selfTble.getRecordFieldIterator();
		List<Object> columns = new ArrayList<Object>();
		while (iter.hasNextField()) {
			JCoField jCoField = iter.nextField();
			
			
			String fieldTypeName = jCoField.getTypeAsString();
			String fieldName = jCoField.getName();
			Object fieldValue = jCoField.getValue();
			SNode column = new SNode();
			column.setName(fieldName);
			column.setValue(fieldValue);
			column.setNodeType(fieldTypeName);
			columns.add(column);


		}
		return columns;
	}


	
	/**
	 * Builds one TweenStruct per ES_OUT row, using getNumRows as the count, so an empty table
	 * gives an empty list.
	 */
	private List<TweenStruct> getTweenStructs(JCoParameterList output) throws PresapException {
		String tableName = "ES_OUT";
		try {
			JCoTable table = output.getTable(tableName);
			boolean loop = !table.isEmpty();
			List<TweenStruct> list = new ArrayList<TweenStruct>();
			int numRows = table.getNumRows();
			for(int i = 0;i < numRows;i++){
				List<Object> row = new ArrayList<Object>();
				
				// The table's field iterator covers the fields of the current row. table.nextRow
				// at the end of each pass moves the next pass onto the following row.
				JCoFieldIterator fieldIterator = table.getFieldIterator();
				while(fieldIterator.hasNextField()){
					JCoField jCoField = fieldIterator.nextField();
					row.add(jCoField);
				}

				Object parsedStruct = buildStruct(row);
				TweenStruct item = new TweenStruct();
				// buildStruct returns a list of SNode objects, so the unchecked cast holds. A row
				// with no fields would give null here.
				item.setSNodes((List<SNode>)parsedStruct);
				list.add(item);
				table.nextRow();
			}
			

			return list;
		} catch(Exception e) {
			logger.error(e);
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析" + tableName + "表出现异常");
		}
	}

	
	/**
	 * Reads ES_OUT as a single structure instead of a table and keeps both the JCo structure and
	 * its parsed nodes in one TweenStruct.
	 */
	private TweenStruct getTweenStruct(JCoParameterList output) throws PresapException {
		String tableName = "ES_OUT";
		try {
			JCoStructure jstruct = output.getStructure(tableName);
			Object parsedStruct = buildStruct(jstruct);
			logger.info("解析ES_OUT");
			// buildStruct returns null for a null structure without throwing, so this later check
			// still reports a missing ES_OUT as INVALID.
			if (null == jstruct){
				throw new PresapException(ERROR_CODE.INVALID,tableName + "表不存在");
			} 
			
			TweenStruct item = new TweenStruct();
			item.setjCostruct(jstruct);
			item.setSNodes((List<SNode>)parsedStruct);

			return item;
		} catch (PresapException e) {
			throw e;
		} catch(Exception e) {
			logger.error(e);
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析" + tableName + "表出现异常");
		}
	}

	
	/**
	 * A missing ES_EXPORT structure yields a null total.
	 */
	private Integer getTotal(JCoFunction function) {
		logger.info("解析ES_EXPORT表");
		JCoParameterList exportParameterList = function.getExportParameterList();
		JCoStructure exportStructure = exportParameterList.getStructure("ES_EXPORT");
		if(null != exportStructure) {
			Integer total = exportStructure.getInt("ZCOUNT");
			logger.info("ES_EXPORT-total=" + total);
			return total;
		}
		return null;
	}
	
	private Logger logger = Logger.getLogger(SpecialRFCResponseParser.class);
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	
}
