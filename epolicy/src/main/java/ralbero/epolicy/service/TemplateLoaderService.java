/*
 * Keeps compiled Groovy templates in a shared map keyed by name, filled from .gsp files in the
 * configured directory. At startup a file monitor begins polling that directory every 60 seconds
 * and recompiles any .gsp file that is created or changed; the monitor is stopped at shutdown.
 * loadTemplate returns the cached template or, on a miss, compiles the file directly and caches
 * it, so the monitor thread and request threads both write the same map.
 */
package ralbero.epolicy.service;

import groovy.text.SimpleTemplateEngine;
import groovy.text.Template;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TemplateLoaderService {
    private static final Logger logger = LoggerFactory.getLogger(TemplateLoaderService.class);

    /**
     * Entries are never removed, so a deleted file's template is still served from here.
     */
    Map<String, Template> templateMap = new ConcurrentHashMap<>();

    FileAlterationMonitor monitor;

    @Value("${template.url}")
    String templatePath;

    /**
     * Files already present when the monitor starts are recorded as its baseline and raise no
     * create event, so they are compiled only on their first loadTemplate call.
     */
    @PostConstruct
    void autoReload() throws Exception {
        File directory = new File(templatePath);
        long interval = TimeUnit.SECONDS.toMillis(60);

        // Only plain files ending in .gsp produce events; directories and other files are ignored.
        FileAlterationObserver observer = new FileAlterationObserver(directory,
                FileFilterUtils.and(FileFilterUtils.fileFileFilter(), FileFilterUtils.suffixFileFilter(".gsp")));
        observer.addListener(new FileAlterationListener() {
            @Override
            public void onStart(FileAlterationObserver fileAlterationObserver) {
                logger.debug("start to monitor the file in path :{}", templatePath);
            }

            @Override
            public void onDirectoryCreate(File file) {
                logger.debug("sonDirectoryCreate");
            }

            @Override
            public void onDirectoryChange(File file) {
                logger.debug("onDirectoryChange");
            }

            @Override
            public void onDirectoryDelete(File file) {
                logger.debug("onDirectoryDelete");
            }

            @Override
            public void onFileCreate(File file) {
                logger.debug("onFileCreate：{}", file);

                reloadTemplate(file);
            }

            @Override
            public void onFileChange(File file) {
                logger.debug("onFileChange,file:{}", file);

                reloadTemplate(file);
            }

            // Recompiles the template and caches it under its file name without the .gsp suffix
            private void reloadTemplate(File file) {
                SimpleTemplateEngine simpleTemplateEngine = new SimpleTemplateEngine(this.getClass().getClassLoader());
                Template template = null;
                try {
                    template = simpleTemplateEngine.createTemplate(file);
                    // replace strips every occurrence of .gsp, not just the suffix: report.gsp
                    // becomes report, but a.gsp.gsp becomes a. On a compile failure the error is
                    // logged and the previously cached template stays.
                    templateMap.put(file.getName().replace(".gsp", ""), template);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }

            @Override
            public void onFileDelete(File file) {
                logger.debug("onFileDelete");
            }

            @Override
            public void onStop(FileAlterationObserver fileAlterationObserver) {
                logger.debug("stop to monitor the file in path :{}", templatePath);
            }

        });

        // The monitor runs on its own thread, so templateMap is written there and read by request
        // threads at the same time.
        monitor = new FileAlterationMonitor(interval, observer);
        monitor.start();
    }

    @PreDestroy
    void stopReload() throws Exception {
        monitor.stop();
    }

    /**
     * A name maps to templatePath/name.gsp, so 010101 reads templatePath/010101.gsp. The lookup
     * and put are separate steps, so two first calls may both compile and the later put wins. A
     * missing or invalid file throws and nothing is cached, so the next call tries again.
     */
    public Template loadTemplate(String templateName) throws IOException, ClassNotFoundException {
        Template template = templateMap.get(templateName);
        if (template != null) {
            return template;
        }
        SimpleTemplateEngine simpleTemplateEngine = new SimpleTemplateEngine(this.getClass().getClassLoader());
        template = simpleTemplateEngine.createTemplate(new File(templatePath + "/" + templateName + ".gsp"));
        templateMap.put(templateName, template);
        return template;
    }
}
