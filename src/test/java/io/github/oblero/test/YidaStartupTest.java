package io.github.oblero.test;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.oblero.example.YidaExample;
import io.github.oblero.yida.config.DingSyncConfig;
import io.github.oblero.yida.properties.DingProperties;
import io.github.oblero.yida.properties.NetProxyProperties;
import io.github.oblero.yida.service.DingAccessTokenService;
import io.github.oblero.yida.service.DingClientService;
import io.github.oblero.yida.service.NetProxyService;
import io.github.oblero.yida.service.impl.DefaultDingAccessTokenServiceImpl;
import io.github.oblero.yida.service.impl.DefaultDingClientServiceImpl;
import io.github.oblero.yida.service.impl.DefaultNetProxyServiceImpl;
import io.github.oblero.yida.service.impl.YidaDataSyncServiceImpl;
import io.github.oblero.yida.util.YidaUtil;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

class YidaStartupTest extends YidaTestBase {

    @Resource
    private ApplicationContext context;

    /** An application's own token service. */
    static class OwnTokenService extends DefaultDingAccessTokenServiceImpl {
    }

    @Test
    void applicationGetsTheLibraryAndItsDefaults() {
        assertThat(context.getBean(YidaUtil.class)).isNotNull();
        assertThat(context.getBean(YidaDataSyncServiceImpl.class)).isNotNull();
        assertThat(context.getBean(NetProxyService.class)).isInstanceOf(DefaultNetProxyServiceImpl.class);
        assertThat(context.getBean(DingClientService.class)).isInstanceOf(DefaultDingClientServiceImpl.class);
        assertThat(context.getBean(DingAccessTokenService.class)).isExactlyInstanceOf(DefaultDingAccessTokenServiceImpl.class);
        // YidaUtil's statics are filled: the static builder reads the configured user id.
        assertThat(YidaUtil.quickCreateBaseRequest("a", "s", "f", null).getUserId()).isEqualTo("user-li");
    }

    @Test
    void ownBeanTakesTheDefaultsPlace() {
        try (ConfigurableApplicationContext own = new SpringApplicationBuilder(YidaExample.class, OwnTokenService.class)
                .run("--ding.app-key=ding-example-key", "--ding.app-secret=ding-example-secret", "--ding.ding-user-id=user-li")) {
            assertThat(own.getBeansOfType(DingAccessTokenService.class).values())
                    .singleElement().isInstanceOf(OwnTokenService.class);
        } finally {
            // That start pointed YidaUtil's statics at its own context: point them back for the other tests.
            context.getBean(YidaUtil.class).setApplicationContext(context);
        }
    }

    private final ApplicationContextRunner proxyRunner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class))
            .withUserConfiguration(DingSyncConfig.class, DingProperties.class, NetProxyProperties.class);

    @Test
    void proxyUrlsAndTheYidaClientsUseTheHttpsOne() {
        proxyRunner.withPropertyValues("net-proxy.host=proxy.local", "net-proxy.port=8080",
                "net-proxy.username=user", "net-proxy.password=secret").run(ctx -> {
            NetProxyService proxy = ctx.getBean(NetProxyService.class);
            assertThat(proxy.getHttpNetProxy()).isEqualTo("http://user:secret@proxy.local:8080");
            assertThat(proxy.getHttpsNetProxy()).isEqualTo("https://user:secret@proxy.local:8080");
            DingClientService clients = ctx.getBean(DingClientService.class);
            assertThat(clients.yidaClient()._httpsProxy).isEqualTo("https://user:secret@proxy.local:8080");
            assertThat(clients.yida2Client()._httpsProxy).isEqualTo("https://user:secret@proxy.local:8080");
        });
    }

    @Test
    void proxyCredentialsOnlyWhenBothAreSetAndNoHttpsProxyWithoutHost() {
        proxyRunner.withPropertyValues("net-proxy.host=proxy.local", "net-proxy.port=8080", "net-proxy.username=user")
                .run(ctx -> {
                    assertThat(ctx.getBean(NetProxyService.class).getHttpNetProxy()).isEqualTo("http://proxy.local:8080");
                    assertThat(ctx.getBean(NetProxyService.class).getHttpsNetProxy()).isEqualTo("https://proxy.local:8080");
                });
        proxyRunner.withPropertyValues("net-proxy.port=8080").run(ctx -> {
            assertThat(ctx.getBean(NetProxyService.class).getHttpsNetProxy()).isNull();
            assertThat(ctx.getBean(DingClientService.class).yidaClient()._httpsProxy).isNull();
        });
    }
}
