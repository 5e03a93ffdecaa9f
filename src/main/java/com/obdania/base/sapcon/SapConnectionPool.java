/*
 * Sets up SAP JCo destinations when a child Spring web context is refreshed, and hands them out
 * afterwards. Configurations must be put into the static sapconfigMap with addSapConfig before
 * that refresh. regetJocodestination copies each one into a DefaultDestinationDataProvider,
 * records it in sapConfigs, and registers the provider with JCo's Environment once. The lookup
 * methods return a JCoDestination by default pool name, by client id or by pool name, and they
 * return null on failure. getPresapDestination builds per-call objects that keep a reference back
 * to this pool.
 */
package com.obdania.base.sapcon;

import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.ext.Environment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;
import org.springframework.web.context.WebApplicationContext;

/**
 * SAP连接池
 */
@Service
public class SapConnectionPool implements ApplicationListener<ContextRefreshedEvent> {
    /**
     * 日志
     */
    private Logger logger = Logger.getLogger(SapConnectionPool.class);
    /**
     * SAPCONFIG集合
     */
    private static List<SapConfig> sapConfigs = new ArrayList<SapConfig>();
    /**
     * 默认连接池名称
     */
    private String defaultPoolName = "ABAP_AS_WITH_POOL";

    /**
     * Set to true after the provider is registered. onApplicationEvent reads it only to log a
     * message; the early return inside regetJocodestination is what keeps registration from
     * happening twice.
     */
    private boolean isAlreadyRegistered = false;
    /**
     * sapconfig配置
     */
    public static Map<String, SapConfig> sapconfigMap = new HashMap<String, SapConfig>();

    /**
     * Entries are keyed by pool name, so a second config with the same pool name replaces the
     * first. A config added after registration is not registered.
     */
    public static void addSapConfig(SapConfig sapConfig) {
        sapconfigMap.put(sapConfig.getPoolName(), sapConfig);
    }

    /**
     * 获取默认连接
     */
    public JCoDestination getJCoDestination() throws PresapException {
        // Returns null when nothing is registered, but throws when a config exists and the lookup
        // fails. The default pool name resolves only if some config used it or left its pool name
        // empty.
        if (null == sapConfigs || sapConfigs.size() == 0) {
            logger.error("未配置SAPCONFIG，无法获取SAP连接");
            return null;
        } else {
            JCoDestination destination = getJCoDestination(defaultPoolName);
            if (null == destination) {
                throw new PresapException(ERROR_CODE.NETERROR, "SAP连接获取失败");
            }
            return destination;
        }
    }

    /**
     * 获取PresapDestination
     * 
     * @param clazz
     * @param buttonName
     */
    public PresapDestination getPresapDestination(Class clazz, String buttonName) throws PresapException {
        // A new PresapDestination is built on every call; none is cached.
        return new PresapDestination(clazz, buttonName, this);
    }

    /**
     * 根据客户端获取连接池
     * 
     * @param clientId
     */
    public JCoDestination getJCoDestinationByClientId(String clientId) {
        if (null == sapConfigs || sapConfigs.size() == 0) {
            logger.error("未配置SAPCONFIG，无法获取SAP连接");
            return null;
        } else {
            for (SapConfig sapConfig : sapConfigs) {
                // An empty clientId matches no config, so the loop falls through and returns null.
                // Otherwise the first config whose client equals clientId wins.
                if (StringUtils.isEmpty(clientId) || !clientId.equals(sapConfig.getClient())) {
                    continue;
                }
                return getJCoDestination(sapConfig.getPoolName());
            }
            logger.error("不存在clientId=" + clientId + "的sap连接池");
            return null;
        }
    }

    /**
     * 获取SAP连接
     * 
     * @param poolName
     */
    public JCoDestination getJCoDestination(String poolName) {
        // A JCoException is logged and turned into null. Other runtime exceptions from the lookup
        // pass through to the caller.
        try {
            return JCoDestinationManager.getDestination(poolName);
        } catch (JCoException ex) {
            ex.printStackTrace();
            logger.error("SAP连接出现异常");
            return null;
        }
    }

    /**
     * 注册SAP连接配置
     */
    public void regetJocodestination() {
        // JCo accepts only one destination data provider. If one is already registered, this
        // returns at once, and configs added since then are not registered.
        try {
            if (Environment.isDestinationDataProviderRegistered()) {
                logger.info("[动态链接库加载]动态链接库已经加载，无需重复加载");
                return;
            }
            DefaultDestinationDataProvider provider = DefaultDestinationDataProvider.getInstance();
            if (null != sapconfigMap && !sapconfigMap.isEmpty()) {
                for (SapConfig sapConfig : sapconfigMap.values()) {
                    // Each config is added in its own try block, so one bad config is logged and
                    // left out of sapConfigs while the rest still register.
                    try {
                        logger.info("[初始化SAP连接]--" + sapConfig.toString());
                        // 默认连接池名称
                        String poolname = defaultPoolName;
                        if (StringUtils.isNotEmpty(sapConfig.getPoolName())) {
                            poolname = sapConfig.getPoolName();
                        }
                        provider.addDestination(poolname, sapConfig.getProperties());
                        // 添加进连接池
                        sapConfigs.add(sapConfig);
                        logger.info("[初始化SAP连接]--" + poolname + "完成");
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("[初始化SAP连接]--" + sapConfig.getPoolName() + "出现异常");
                    }
                }
            } else {
                // Even with no configs, the empty provider is still registered below, so later
                // calls find no destinations.
                logger.error("[初始化SAP连接]--未配置sapconfig连接，调用sap方法将出现错误");
            }
            // 注册
            Environment.registerDestinationDataProvider(provider);
            isAlreadyRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态加入java.library.path路径
     * @param s
     */
    private void addDirToPath(String s) {
        // Appends the directory to ClassLoader's private sys_paths array by reflection, which
        // copies the old entries into an array one longer. Any reflection failure, including a
        // null array, is printed and ignored, and the search path stays as it was.
        try {
            Field field = ClassLoader.class.getDeclaredField("sys_paths");
            field.setAccessible(true);
            String[] path = (String[]) field.get(null);
            String[] tem = new String[path.length + 1];
            System.arraycopy(path, 0, tem, 0, path.length);
            tem[path.length] = s;
            field.set(null, tem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入动态链接库路径
     * @param arg0
     */
    private void loadDynamicLinkLibrary(ContextRefreshedEvent arg0) {
        // The cast requires a web application context; any other context type throws
        // ClassCastException here. The native file name is chosen by operating system and only
        // logged. For example, on Windows the WEB-INF path C:\app\WEB-INF gives
        // C:/app/WEB-INF/sapjco3.dll.
        ApplicationContext applicationContext = arg0.getApplicationContext();
        WebApplicationContext webApplicationContext = (WebApplicationContext) applicationContext;
        ServletContext servletContext = webApplicationContext.getServletContext();
        String path = servletContext.getRealPath("WEB-INF");
        logger.info("[动态链接库加载]加载路径：" + path);
        // 将WEB-INF目录加入库搜索路径
        addDirToPath(path);
        String osName = System.getProperty("os.name");
        logger.info("[动态链接库加载]操作系统：" + osName);
        String dllPath = null;
        if (osName.contains("Windows")) {
            dllPath = path.replaceAll("\\\\", "/") + "/sapjco3.dll";
        } else if (osName.contains("Mac")) {
            // 苹果系统
            dllPath = path.replaceAll("\\\\", "/") + "/libsapjco3.jnilib";
        } else {
            // linux系统
            dllPath = path.replaceAll("\\\\", "/") + "/libsapjco3.so";
        }
        logger.info("[动态链接库加载]加载动态链接库文件：" + dllPath);
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent arg0) {
        // Runs on every context refresh, but only a context with a parent loads the library path
        // and registers destinations. A root context just logs its null parent. The library path
        // is added before destinations are registered.
        ApplicationContext applicationContext = arg0.getApplicationContext();
        if (isAlreadyRegistered) {
            logger.info("[动态链接库加载]动态链接库已经加载，无需重复加载");
        }
        if (arg0.getApplicationContext().getParent() != null) {
            logger.info("[动态链接库加载]spring容器父节点：" + applicationContext.getParent().getApplicationName());
            // 加载动态链接库
            loadDynamicLinkLibrary(arg0);
            // 读取链接库
            regetJocodestination();
        } else {
            logger.info("[动态链接库加载]spring容器父节点：" + applicationContext.getParent());
        }
    }
}
