/*
 * Boots the whole app on a random port and checks its callback and test endpoints, how it loads
 * Groovy templates, and that nginx registration is off. Before the context starts, copyTemplates
 * copies the project's templates folder into a temporary directory and points template.url at it.
 * The tests can then edit or add templates without touching the project. The static directory
 * lasts for the whole class, so a file one test writes is still there in the others. render loads
 * a template through TemplateLoaderService and fills it with epolicy bound to P1.
 */
package ralbero.epolicy;

import static org.assertj.core.api.Assertions.assertThat;

import groovy.text.Template;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;

import ralbero.epolicy.service.TemplateLoaderService;
import ralbero.utils.nginx.NginxAutoConfiguration;

@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class EpolicyAppTest {

    static File templates;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    TemplateLoaderService templateLoaderService;

    @Autowired
    ApplicationContext context;

    @BeforeClass
    public static void copyTemplates() throws Exception {
        // This runs in @BeforeClass, before SpringRunner prepares the first test instance and
        // builds the context, so the app reads template.url pointing at the copy.
        templates = Files.createTempDirectory("templates").toFile();
        FileUtils.copyDirectory(new File("templates"), templates);
        System.setProperty("template.url", templates.getPath());
    }

    private static void write(String name, String text) throws Exception {
        FileUtils.writeStringToFile(new File(templates, name), text, StandardCharsets.UTF_8);
    }

    private String render(String name) throws Exception {
        Template template = templateLoaderService.loadTemplate(name);
        StringWriter out = new StringWriter();
        // With epolicy bound to P1, a template body of "edited ${epolicy}" renders as "edited P1".
        template.make(new HashMap<>(Collections.singletonMap("epolicy", "P1"))).writeTo(out);
        return out.toString();
    }

    @Test
    public void callbackAnswersSuccess() {
        assertThat(rest.getForObject("/epolicy-app/epolicy/callback?policyNo=P1&path=/a/b.pdf", String.class))
                .isEqualTo("success");
    }

    @Test
    public void testRendersTemplate010101AndItsEditsWithoutRestart() throws Exception {
        // Over HTTP the endpoint fills in policy number 1800001001001170000000001, so the same
        // edit must come back as "edited 1800001001001170000000001".
        assertThat(rest.getForObject("/epolicy-app/epolicy/test", String.class))
                .contains("<policyNo>1800001001001170000000001</policyNo>");
        write("010101.gsp", "edited ${epolicy}");
        // The loop checks once a second for up to 90 seconds until the service returns the edited
        // file, and it ends either way. If the edit never arrives, the assertion that follows
        // fails.
        for (int seconds = 0; seconds < 90 && !render("010101").equals("edited P1"); seconds++) {
            Thread.sleep(1000);
        }
        assertThat(rest.getForObject("/epolicy-app/epolicy/test", String.class))
                .isEqualTo("edited 1800001001001170000000001");
    }

    @Test
    public void missingTemplateThrowsAndIsNotCached() throws Exception {
        // The first load of an absent name must throw FileNotFoundException. The later render
        // passes only if that failure was not remembered once the file exists.
        try {
            templateLoaderService.loadTemplate("missing");
            throw new AssertionError("loaded a template that does not exist");
        } catch (FileNotFoundException expected) {
            write("missing.gsp", "found ${epolicy}");
            assertThat(render("missing")).isEqualTo("found P1");
        }
    }

    @Test
    public void nginxRegistrationIsOffByDefault() {
        // No nginx.* property is set here and NginxProperties defaults enable to false, so the
        // context must hold no NginxAutoConfiguration bean.
        assertThat(context.getBeansOfType(NginxAutoConfiguration.class)).isEmpty();
    }
}
