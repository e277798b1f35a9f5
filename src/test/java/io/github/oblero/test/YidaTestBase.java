package io.github.oblero.test;

import cn.hutool.json.JSONUtil;

import dingtalk.DingTalkStub;
import io.github.oblero.example.YidaExample;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * Starts the example application, which takes the library in as an auto-configuration, against the
 * DingTalk stand-in serving stubs/dingtalk-data.json (started once for the test JVM).
 */
@SpringBootTest(classes = YidaExample.class, properties = {
        "ding.app-key=ding-example-key", "ding.app-secret=ding-example-secret", "ding.ding-user-id=user-li"})
abstract class YidaTestBase {

    static final DingTalkStub STUB = startStub();

    private static DingTalkStub startStub() {
        try {
            return DingTalkStub.start(JSONUtil.readJSONObject(new File("stubs/dingtalk-data.json"), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
