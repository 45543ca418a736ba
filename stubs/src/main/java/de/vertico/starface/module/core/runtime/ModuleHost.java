/*
 * Stand-in of the PBX host (stubs/): the runner that calls a module's functions. It reads lines
 * "FunctionName name=value name=\"a value\" list=a,b" from standard input, sets the function's
 * @InputVar fields, calls execute and prints each @OutputVar field as name=value, or the exception.
 * A line starting with # is skipped. Its one argument is the module's package.
 */
package de.vertico.starface.module.core.runtime;

import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ModuleHost {

    private ModuleHost() {
    }

    public static void main(String[] args) throws Exception {
        IRuntimeEnvironment context = new RuntimeEnvironment();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            List<String> words = split(line.trim());
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            try {
                IBaseExecutable function = (IBaseExecutable) Class.forName(args[0] + "." + words.get(0))
                        .getDeclaredConstructor().newInstance();
                for (String pair : words.subList(1, words.size())) {
                    int eq = pair.indexOf('=');
                    Field field = function.getClass().getField(eq < 0 ? pair : pair.substring(0, eq));
                    if (eq < 0 || !field.isAnnotationPresent(InputVar.class)) {
                        throw new IllegalArgumentException("Not an input: " + pair);
                    }
                    field.set(function, convert(field, pair.substring(eq + 1)));
                }
                function.execute(context);
                for (Field field : function.getClass().getFields()) {
                    if (field.isAnnotationPresent(OutputVar.class)) {
                        System.out.println(field.getName() + "=" + field.get(function));
                    }
                }
            } catch (Exception e) {
                System.out.println("exception=" + e);
            }
            System.out.flush();
        }
    }

    /** Splits at blanks outside double quotes; the quotes are dropped. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ' ' && !quoted) {
                if (word.length() > 0) {
                    words.add(word.toString());
                }
                word.setLength(0);
            } else {
                word.append(c);
            }
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }

    private static Object convert(Field field, String value) {
        Class<?> type = field.getType();
        if (List.class.isAssignableFrom(type)) {
            Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return Stream.of(value.split(",")).filter(s -> !s.isEmpty())
                    .map(s -> item == Integer.class ? Integer.valueOf(s) : s).collect(Collectors.toList());
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        return value;
    }
}
