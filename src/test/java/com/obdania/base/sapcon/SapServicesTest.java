/*
 * Integration tests that build one Spring context over com.obdania.base. They drive the RFC, map,
 * struct and common execute services and both response parsers through save and query calls. Each
 * test tags its rows with a batch value of its own and filters its queries on that value. Three
 * fixture classes cover a table scene, a map scene and a scene with an empty method name. The
 * context and a shared User are prepared once in startContext.
 */
package com.obdania.base.sapcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdania.base.beans.SapField;
import com.obdania.base.beans.SapMap;
import com.obdania.base.beans.SapMapBaseBean;
import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.beans.SapResponField;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.beans.SapTable;
import com.obdania.base.beans.User;
import com.obdania.base.sapcon.impl.DefaultRFCResponseParser;
import com.obdania.base.sapcon.impl.SpecialRFCResponseParser;
import com.obdania.base.sapcon.special.SNode;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.DefaultStructure;
import com.sap.conn.jco.rt.DefaultTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The services as Spring joins them (component scan, then regetJocodestination), against the JCo stand-in.
 * Records stay in the stand-in's destination for the whole run, so each test stores and queries its own batch.
 */
public class SapServicesTest {

    /**
     * Table scene with three mapped fields. ZREPORT_ID is the key, and errorsComeBackAsMessages
     * shows that update rejects a bean whose key is null.
     */
    @SapTable(scene = "report", sceneDesc = "", method = "ZRFC_REPORT", buttonNames = { "save", "query" })
    public static class Report {
        // Each test writes its own value here, and queries filter on it under the Java name batch.
        @SapField(field = { "ZBATCH" })
        private String batch;
        @SapField(field = { "ZREPORT_ID" }, isKey = true)
        private String reportId;
        @SapField(field = { "ZCITY" })
        private String city;

        public Report() {
        }

        Report(String batch, String reportId, String city) {
            this.batch = batch;
            this.reportId = reportId;
            this.city = city;
        }

        public String getBatch() {
            return batch;
        }

        public void setBatch(String batch) {
            this.batch = batch;
        }

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * Map scene with no fields of its own. Rows travel as the map lists held by the SapMapBaseBean
     * parent.
     */
    @SapMap(scene = "mapscene", sceneDesc = "", method = "ZRFC_MAP", buttonNames = { "save", "query" })
    public static class MapBean extends SapMapBaseBean {
    }

    /**
     * The empty method name gives errorsComeBackAsMessages its case for a function that SAP lacks.
     */
    @SapTable(scene = "nofunction", sceneDesc = "", method = "", buttonNames = { "query" })
    public static class NoFunction {
    }

    private static AnnotationConfigApplicationContext context;
    /**
     * Shared by every test. Its name is set in startContext, after the field is created.
     */
    private static final User USER = new User();

    @BeforeClass
    public static void startContext() {
        // Only pool name, client and ashost are set. getProperties drops the remaining null
        // settings.
        SapConfig sapConfig = new SapConfig();
        sapConfig.setPoolName("ABAP_AS_WITH_POOL");
        sapConfig.setClient("800");
        sapConfig.setAshost("localhost");
        SapConnectionPool.addSapConfig(sapConfig);
        context = new AnnotationConfigApplicationContext("com.obdania.base");
        // Called on the pool bean once the context is built.
        // defaultParserReadsAFunctionExecutedDirectly later asks this pool for client 800.
        context.getBean(SapConnectionPool.class).regetJocodestination();
        USER.setUserName("tester");
    }

    private static List<SapQueryOption> batch(String batch) {
        // Wrapped in an ArrayList so callers can append further options, as the first test does.
        // The filter names the Java property batch.
        return new ArrayList<SapQueryOption>(Collections.singletonList(new SapQueryOption("batch", "EQ", batch, null)));
    }

    private static List<SapQueryOption> mapBatch(String batch) {
        // Map scenes have no Java properties, so the filter names the SAP field BATCH directly.
        // This list cannot be extended.
        return Collections.singletonList(new SapQueryOption("BATCH", "EQ", batch, null));
    }

    @Test
    public void rfcUpdatesBeansAndQueriesThemBackByJavaPropertyNames() {
        RfcMethodExcuteService service = context.getBean(RfcMethodExcuteService.class);
        // The single-bean form and the list form of update both report success.
        assertTrue(service.update("save", new Report("rfc", "R1", "Shenzhen"), USER).isStatus());
        assertTrue(service.update("save", Arrays.asList(new Report("rfc", "R2", "Wuhan"), new Report("rfc", "R3", "Xian")), USER).isStatus());
        List<SapQueryOption> options = batch("rfc");
        // CP with "*han" keeps cities ending in "han". Of Shenzhen, Wuhan and Xian only Wuhan
        // matches, so one row of the three remains.
        options.add(new SapQueryOption("city", "CP", "*han", null));
        SapResponse response = service.query("query", Report.class, options, USER);
        assertTrue(response.getMessage(), response.isStatus());
        List<?> reports = (List<?>) response.getResult();
        assertEquals(1, reports.size());
        Report report = (Report) reports.get(0);
        assertEquals("R2", report.getReportId());
        assertEquals("Wuhan", report.getCity());
    }

    @Test
    public void rfcPagesAndCountsAndUpdateCanAnswerMaps() {
        RfcMethodExcuteService service = context.getBean(RfcMethodExcuteService.class);
        SapResponse updated = service.update("save", Arrays.asList(new Report("page", "P1", "a"), new Report("page", "P2", "b"),
                new Report("page", "P3", "c")), USER, true);
        assertTrue(((Map<?, ?>) ((List<?>) updated.getResult()).get(0)).get("ZREPORT_ID") instanceof SapResponField);
        SapResponse beans = service.update("save", Collections.singletonList(new Report("beans", "B1", "d")), USER, false);
        assertTrue(((List<?>) beans.getResult()).get(0) instanceof Report);
        // Both paging numbers are 2. With rows P1, P2 and P3, the second page of two holds only
        // P3, yet total still counts all three.
        SapResponse page = service.query("query", Report.class, batch("page"), 2, 2, USER);
        assertEquals(Integer.valueOf(3), page.getTotal());
        List<?> reports = (List<?>) page.getResult();
        assertEquals(1, reports.size());
        assertEquals("P3", ((Report) reports.get(0)).getReportId());
    }

    @Test
    public void mapServiceUpdatesBothListsAndQueriesInRowOrder() {
        SapMapExcuteService service = context.getBean(SapMapExcuteService.class);
        MapBean described = new MapBean();
        List<Map<String, SapResponField>> fieldMapList = new ArrayList<Map<String, SapResponField>>();
        // Eleven rows push N past 9, so the order check below only passes if rows come back in
        // numeric order, with "2" before "10". Keys are lower-case names, while each
        // SapResponField carries the upper-case SAP name and a description.
        for (int i = 1; i <= 11; i++) {
            Map<String, SapResponField> row = new HashMap<String, SapResponField>();
            row.put("batch", field("BATCH", "map", "批次"));
            row.put("n", field("N", String.valueOf(i), "序号"));
            fieldMapList.add(row);
        }
        described.setSapFieldMapList(fieldMapList);
        assertTrue(service.update("save", described, USER).isStatus());
        MapBean plain = new MapBean();
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("BATCH", "map");
        row.put("N", "12");
        plain.setSapMapList(Collections.singletonList(row));
        // The plain-map form of update adds a twelfth row, with N set to 12, to the same batch.
        assertTrue(service.update("save", plain, USER).isStatus());

        SapResponse response = service.query("query", MapBean.class, mapBatch("map"), USER);
        List<Map<String, SapResponField>> rows = (List<Map<String, SapResponField>>) response.getResult();
        // Both updates share one batch: 11 described rows plus 1 plain row make 12.
        assertEquals(12, rows.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(String.valueOf(i + 1), rows.get(i).get("N").getFieldValue());
        }
        // query returns fieldDesc along with each value. queryWithoutDesc, below, returns bare
        // values.
        assertEquals("序号", rows.get(0).get("N").getFieldDesc());

        // queryWithoutDesc yields plain value maps, and sapResponseToLowerCase lower-cases their
        // keys, so N is read back as n.
        SapResponse lower = service.sapResponseToLowerCase(service.queryWithoutDesc("query", MapBean.class, mapBatch("map"), USER));
        assertEquals("1", ((List<Map<String, Object>>) lower.getResult()).get(0).get("n"));
    }

    private static SapResponField field(String name, String value, String desc) {
        SapResponField field = new SapResponField();
        field.setFieldName(name);
        field.setFieldValue(value);
        field.setFieldDesc(desc);
        return field;
    }

    @Test
    public void mapServiceExecutesMapRows() {
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        // Cells come as row, fieldName and fieldValue triples. Both cells share row 0, so they
        // form one record with BATCH=mb and N=7.
        for (String[] cell : new String[][] { { "0", "BATCH", "mb" }, { "0", "N", "7" } }) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("row", cell[0]);
            map.put("fieldName", cell[1]);
            map.put("fieldValue", cell[2]);
            mapList.add(map);
        }
        SapResponse response = context.getBean(SapMapExcuteService.class).executeMb("save", MapBean.class, mapList, mapBatch("mb"), null, null, USER);
        assertTrue(response.isStatus());
        // A total of 1 confirms that the two cells were merged into a single row.
        assertEquals(Integer.valueOf(1), response.getTotal());
        assertEquals("7", ((List<Map<String, SapResponField>>) response.getResult()).get(0).get("N").getFieldValue());
    }

    @Test
    public void structServiceGivesNodeTreesFromEsOut() {
        SapStructExcuteService service = context.getBean(SapStructExcuteService.class);
        MapBean update = new MapBean();
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("BATCH", "struct");
        update.setSapMapList(Collections.singletonList(row));
        // Unlike the other services, the user is passed here as a plain name string, not as a
        // User.
        assertTrue(service.excute("save", null, update, null, null, null, "tester").isStatus());

        List<List<SNode>> records = (List<List<SNode>>) service.query("query", MapBean.class, mapBatch("struct"), "tester").getResult();
        assertEquals(1, records.size());
        // Each record is a list of nodes. Index 1 is a STRUCTURE whose first child holds the scene
        // name, and index 2 is a TABLE.
        SNode head = records.get(0).get(1);
        assertEquals("STRUCTURE", head.getNodeType());
        assertEquals("mapscene", ((SNode) ((List<?>) head.getValue()).get(0)).getValue());
        SNode fields = records.get(0).get(2);
        assertEquals("TABLE", fields.getNodeType());
        List<?> firstField = (List<?>) ((List<?>) fields.getValue()).get(0);
        // Each table entry is itself a list of nodes, and position 1 of the first entry holds the
        // batch value saved above.
        assertEquals("struct", ((SNode) firstField.get(1)).getValue());

        List<Map<String, Object>> flat = (List<Map<String, Object>>) service.queryWithoutDesc("query", MapBean.class, mapBatch("struct"), "tester").getResult();
        // The flattened form maps names to values: ROW comes back as the string "1", while HEAD
        // stays a nested list.
        assertEquals("1", flat.get(0).get("ROW"));
        assertTrue(flat.get(0).get("HEAD") instanceof List);
    }

    @Test
    public void structParserReadsAStructureInATableRow() throws Exception {
        // LinkedHashMap keeps NAME before CELL, so CELL is position 1 in the parsed row read
        // below.
        Map<String, Object> itemLayout = new LinkedHashMap<String, Object>();
        itemLayout.put("NAME", "CHAR");
        itemLayout.put("CELL", new DefaultStructure(Collections.<String, Object>singletonMap("V", "CHAR")));
        DefaultTable esOut = new DefaultTable(Collections.<String, Object>singletonMap("ITEMS", new DefaultTable(itemLayout)));
        esOut.appendRow();
        JCoTable items = (JCoTable) esOut.getValue("ITEMS");
        items.appendRow();
        items.setValue("NAME", "n");
        ((JCoStructure) items.getValue("CELL")).setValue("V", "v");
        JCoFunction function = new JCoRepository().getFunction("ZRFC_NESTED");
        // No execute call is made, so ES_OUT is placed by writing the export list's private
        // parameters map directly.
        Field parameters = JCoParameterList.class.getDeclaredField("parameters");
        parameters.setAccessible(true);
        ((Map<String, Object>) parameters.get(function.getExportParameterList())).put("ES_OUT", esOut);

        List<List<SNode>> records = (List<List<SNode>>) context.getBean(SpecialRFCResponseParser.class).parse(function, MapBean.class).getResult();
        // records[0][0] is the ITEMS table node. Its first row is a node list whose entry 1 wraps
        // the CELL structure, and that structure's first child holds V.
        List<?> row = (List<?>) ((List<?>) records.get(0).get(0).getValue()).get(0);
        SNode cell = (SNode) ((SNode) row.get(1)).getValue();
        assertEquals("v", ((SNode) ((List<?>) cell.getValue()).get(0)).getValue());
    }

    @Test
    public void commonServiceExecutesWithAnyConfiguredClass() throws Exception {
        SapResponse response = context.getBean(SapCommonExcuteService.class).excute("save", Report.class,
                Collections.singletonList(new Report("common", "C1", "Hefei")), batch("common"), 1, 10, USER);
        assertTrue(response.isStatus());
        // Result rows are SapResponField maps keyed by SAP field name, so the city is read under
        // ZCITY rather than city.
        assertEquals("Hefei", ((List<Map<String, SapResponField>>) response.getResult()).get(0).get("ZCITY").getFieldValue());
    }

    @Test
    public void defaultParserReadsAFunctionExecutedDirectly() throws Exception {
        SapConnectionPool pool = context.getBean(SapConnectionPool.class);
        // A client with no registered config gives null, while client 800 matches the config from
        // startContext.
        assertNull(pool.getJCoDestinationByClientId("999"));
        JCoDestination destination = pool.getJCoDestinationByClientId("800");
        JCoFunction function = destination.getRepository().getFunction("ZRFC_DIRECT");
        // Inputs are filled by hand. IT_IN takes one cell per row as ROW, FIELDNAME and
        // FIELDVALUE, the same cell form that mapServiceExecutesMapRows passes to executeMb.
        function.getImportParameterList().getStructure("IS_IMPORT").setValue("ZCJNAM", "direct");
        JCoTable in = function.getImportParameterList().getTable("IT_IN");
        in.appendRow();
        in.setValue("ROW", 0);
        in.setValue("FIELDNAME", "ZREPORT_ID");
        in.setValue("FIELDVALUE", "D1");
        function.execute(destination);
        // The default parser maps the result onto Report beans by SAP field name, so ZREPORT_ID
        // lands in reportId.
        SapResponse response = context.getBean(DefaultRFCResponseParser.class).parse(function, Report.class);
        assertEquals("D1", ((Report) ((List<?>) response.getResult()).get(0)).getReportId());
    }

    @Test
    public void errorsComeBackAsMessages() {
        RfcMethodExcuteService service = context.getBean(RfcMethodExcuteService.class);
        // Each case comes back as the response message instead of throwing: an unknown button, a
        // class without a scene annotation, an empty method name, a null key, an unknown property
        // name, and an unknown option code whose message names that code.
        assertEquals("buttonName与类中配置不匹配", service.query("delete", Report.class, null, USER).getMessage());
        assertTrue(service.query("query", String.class, null, USER).getMessage().endsWith("未设置@SapMap或@SapTable注解"));
        assertEquals("SAP不存在方法", service.query("query", NoFunction.class, null, USER).getMessage());
        assertEquals("主键不能为空", service.update("save", new Report("nokey", null, "Hefei"), USER).getMessage());
        assertEquals("对象不含有字段color", service.query("query", Report.class,
                Collections.singletonList(new SapQueryOption("color", "EQ", "red", null)), USER).getMessage());
        SapResponse unknown = service.query("query", Report.class, Collections.singletonList(new SapQueryOption("city", "XX", "a", null)), USER);
        assertFalse(unknown.isStatus());
        assertTrue(unknown.getMessage().contains("XX"));
    }
}
