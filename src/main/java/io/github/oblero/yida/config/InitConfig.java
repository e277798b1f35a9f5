/*
 * Makes Spring scan components under io.github.oblero.yida when registered.
 */
package io.github.oblero.yida.config;

import org.springframework.context.annotation.ComponentScan;

@ComponentScan("io.github.oblero.yida")
public class InitConfig {

}
