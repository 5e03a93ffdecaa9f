/*
 * Runs a demo host. It registers one SAP connection config, then starts an embedded Tomcat whose
 * DispatcherServlet owns a Spring context scanning com.obdania.base. It takes
 * RfcMethodExcuteService from that context, saves two annotated beans, queries them back by Java
 * property name and prints the response. Tomcat is stopped and destroyed in finally, even when a
 * call throws.
 */
package com.obdania.base.example;

import com.obdania.base.beans.SapField;
import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.beans.SapTable;
import com.obdania.base.beans.User;
import com.obdania.base.sapcon.RfcMethodExcuteService;
import com.obdania.base.sapcon.SapConfig;
import com.obdania.base.sapcon.SapConnectionPool;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletRegistration;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 示例：宿主Web应用的部分——嵌入式Tomcat中，根上下文与扫描com.obdania.base的DispatcherServlet子上下文；
 * 启动前注册SapConfig，启动后更新两个对象并按Java属性名查询回来。
 */
public class ExampleHost {

    /**
     * Links this class to an RFC function and to the button names the services accept. main passes
     * "save" and "query", which are both listed here.
     */
    @SapTable(scene = "example_report", sceneDesc = "示例报告", method = "ZRFC_EXAMPLE_REPORT", buttonNames = { "save", "query" })
    public static class ExampleReport {
        @SapField(field = { "ZREPORT_ID" }, isKey = true)
        private String reportId;
        @SapField(field = { "ZCITY" })
        private String city;

        // The public no-argument constructor sits beside the two-field one. Query results come
        // back as ExampleReport objects, as the expected output in ExampleHostTest shows.
        public ExampleReport() {
        }

        public ExampleReport(String reportId, String city) {
            this.reportId = reportId;
            this.city = city;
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

        @Override
        public String toString() {
            // ExampleHostTest matches this exact text in the printed output, so changing the
            // format breaks that test.
            return "ExampleReport[reportId=" + reportId + ", city=" + city + "]";
        }
    }

    public static void main(String[] args) throws Exception {
        SapConfig sapConfig = new SapConfig();
        sapConfig.setPoolName("ABAP_AS_WITH_POOL");
        sapConfig.setClient("800");
        sapConfig.setAshost("localhost");
        sapConfig.setSysnr("00");
        sapConfig.setUser("demo");
        sapConfig.setPasswd("demo");
        sapConfig.setLang("ZH");
        // Registered statically on SapConnectionPool, before any Spring context exists.
        SapConnectionPool.addSapConfig(sapConfig);

        // A fresh temp directory serves as Tomcat's base, and webapp/WEB-INF is created beneath it
        // to act as the context's document base.
        File baseDir = Files.createTempDirectory("obdania-example").toFile();
        File docBase = new File(baseDir, "webapp");
        new File(docBase, "WEB-INF").mkdirs();
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(baseDir.getAbsolutePath());
        Context context = tomcat.addContext("", docBase.getAbsolutePath());
        // Makes the web context's class loader delegate to this program's loader, so classes on
        // the program's class path resolve inside the container.
        context.setParentClassLoader(ExampleHost.class.getClassLoader());
        // Built and scanned outside the container so main can still reach it after start.
        // DispatcherServlet refreshes it when the servlet initialises.
        final AnnotationConfigWebApplicationContext webContext = new AnnotationConfigWebApplicationContext();
        webContext.scan("com.obdania.base");
        context.addServletContainerInitializer((classes, servletContext) -> {
            // This root context has nothing registered and serves only as the parent of
            // webContext.
            servletContext.addListener(new ContextLoaderListener(new AnnotationConfigWebApplicationContext()));
            ServletRegistration.Dynamic dispatcher = servletContext.addServlet("dispatcher", new DispatcherServlet(webContext));
            // Load-on-startup makes the servlet initialise during tomcat.start, so webContext is
            // refreshed before getBean runs below.
            dispatcher.setLoadOnStartup(1);
            dispatcher.addMapping("/");
        }, null);
        tomcat.start();
        try {
            RfcMethodExcuteService service = webContext.getBean(RfcMethodExcuteService.class);
            User user = new User();
            user.setUserName("demo");
            // The user carries only a name, with no token set. Both reports are saved in one call
            // under button "save".
            service.update("save", Arrays.asList(new ExampleReport("R001", "Shenzhen"), new ExampleReport("R002", "Wuhan")), user);
            SapResponse response = service.query("query", ExampleReport.class,
                    Collections.singletonList(new SapQueryOption("reportId", SapQueryOption.OPTION.CP, "R*", null)), user);
            System.out.println("status=" + response.isStatus() + ", message=" + response.getMessage() + ", total=" + response.getTotal());
            // The cast assumes the result is a list. Each element prints through
            // ExampleReport.toString.
            for (Object report : (List<?>) response.getResult()) {
                System.out.println(report);
            }
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
