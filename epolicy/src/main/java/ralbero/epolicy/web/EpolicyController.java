/*
 * Exposes HTTP endpoints under /epolicy-app/epolicy: one prints the callback parameters and
 * acknowledges, the other renders template 010101 through TemplateLoaderService and returns the
 * text.
 */
package ralbero.epolicy.web;

import static ralbero.epolicy.config.Constants.BUSINESS_PERFIX_PATH;

import groovy.text.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ralbero.epolicy.service.TemplateLoaderService;

@RestController
@RequestMapping(path = BUSINESS_PERFIX_PATH + "/epolicy")
public class EpolicyController {
    public static final Logger logger = LoggerFactory.getLogger(EpolicyController.class);

    @Autowired
    TemplateLoaderService templateLoaderService;


    /**
     * policyNo and path are bound from request parameters of the same name and are null when
     * absent; the response body is the plain string success.
     */
    @RequestMapping("/callback")
    public String callback(String policyNo, String path) {
        System.out.println(policyNo);
        System.out.println(path);
        return "success";
    }

    @RequestMapping("/test")
    public String TestSimpleTemplateEngine(HttpServletRequest request, @Value("${template.url}") String templateUrl) throws IOException, ClassNotFoundException {
        Map map = new HashMap();
        map.put("epolicy", "1800001001001170000000001");
        // Served from the cache when present, otherwise compiled from 010101.gsp in the template
        // directory.
        Template template = templateLoaderService.loadTemplate("010101");
        StringWriter stringWriter = new StringWriter();
        // Each map entry becomes a template binding, so the template sees epolicy with this fixed
        // value; the rendered text is logged and returned.
        template.make(map).writeTo(stringWriter);
        logger.info("生成的报文：{}", stringWriter.toString());


        return stringWriter.toString();
    }


}
