// Stand-in for the control framework's host: configures and runs a service, one command a line.
package org.galvirio.ccs.framework;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;
import org.galvirio.ccs.config.ConfigurationBulkChangeHandler;

public class ServiceHost {

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(args[0])) {
            properties.load(reader);
        }
        Object service = Class.forName((String) properties.remove("class")).getConstructor().newInstance();
        for (String name : properties.stringPropertyNames()) {
            set(service, name, properties.getProperty(name));
        }
        ((HasLifecycle) service).postInit();
        Scanner input = new Scanner(System.in);
        while (input.hasNextLine()) {
            String[] words = input.nextLine().split("\\s+");
            String[] change = words[0].split("=", 2);
            try {
                if (change.length == 2) {
                    ConfigurationBulkChangeHandler handler = (ConfigurationBulkChangeHandler) service;
                    handler.validateBulkChange(Map.of(change[0], change[1]));
                    set(service, change[0], change[1]);
                    handler.setParameterBulk(Map.of(change[0], change[1]));
                } else {
                    System.out.println(call(service, words));
                }
            } catch (Exception ex) {
                System.out.println("Error: " + (ex instanceof InvocationTargetException ? ex.getCause() : ex).getMessage());
            }
        }
        ((HasLifecycle) service).shutdown();
    }

    private static Object call(Object service, String[] words) throws Exception {
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
                Object[] arguments = new Object[words.length - 1];
                for (int i = 0; i < arguments.length; i++) {
                    arguments[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
                }
                return method.invoke(service, arguments);
            }
        }
        throw new NoSuchMethodException(words[0]);
    }

    private static void set(Object service, String name, String value) throws Exception {
        for (Method method : service.getClass().getMethods()) {
            ConfigurationParameterChanger changer = method.getAnnotation(ConfigurationParameterChanger.class);
            if (changer != null && changer.propertyName().equals(name)) {
                method.invoke(service, value);
                return;
            }
        }
        for (Field field : service.getClass().getDeclaredFields()) {
            ConfigurationParameter parameter = field.getAnnotation(ConfigurationParameter.class);
            if (parameter != null && name.equals(parameter.name().isEmpty() ? field.getName() : parameter.name())) {
                field.setAccessible(true);
                field.set(service, field.getType() == Duration.class ? Duration.parse(value) : value);
                return;
            }
        }
        throw new IllegalArgumentException("Unknown configuration parameter " + name);
    }
}
