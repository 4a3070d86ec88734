/*
 * Stand-in for JNLua's LuaState as the LÖVE engine's fork has it, over the LuaJ VM (org.luaj:luaj-jse).
 * A stack per call: a JavaFunction sees only its own arguments (1..n), its results are the top n values.
 */
package com.naef.jnlua;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Unlike JNLua's LuaState, whose methods are synchronized, nothing here guards the stack, so calls
 * from several threads can interleave.
 */
public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    /**
     * A plain table apart from the VM: unlike Lua's registry, which holds entries such as _LOADED,
     * it holds only what ref stores here.
     */
    private final LuaTable registry = new LuaTable();
    private int lastReference = 0;
    private List<LuaValue> stack = new ArrayList<>();

    public LuaState() {
        // require "a.b" finds the Java module a.b.LuaLoader
        LuaTable searchers = (LuaTable) globals.get("package").get("searchers");
        searchers.insert(3, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                try {
                    Class<?> loader = Class.forName(name.checkjstring() + ".LuaLoader");
                    return toLua(loader.getDeclaredConstructor().newInstance());
                } catch (ClassNotFoundException e) {
                    return valueOf("\n\tno Java module '" + name + ".LuaLoader'");
                } catch (ReflectiveOperationException e) {
                    throw new LuaError(e.toString());
                }
            }
        });
    }

    // -- Running code

    public void load(InputStream inputStream, String chunkname) throws IOException {
        try {
            push(globals.load(inputStream, chunkname, "bt", globals));
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
    }

    /**
     * A negative returnCount pushes no results here, whereas JNLua's MULTRET (-1) pushes them all;
     * asking for more results than were returned pads with nil, as Lua does.
     */
    public void call(int argCount, int returnCount) {
        int base = stack.size() - argCount;
        LuaValue function = stack.get(base - 1);
        LuaValue[] args = stack.subList(base, stack.size()).toArray(new LuaValue[0]);
        setTop(base - 1);
        Varargs results;
        try {
            results = function.invoke(LuaValue.varargsOf(args));
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
        for (int i = 1; i <= returnCount; i++) {
            push(results.arg(i));
        }
    }

    // -- Stack

    public void setTop(int index) {
        int top = absolute(index);
        while (stack.size() > top) {
            stack.remove(stack.size() - 1);
        }
        while (stack.size() < top) {
            stack.add(LuaValue.NIL);
        }
    }

    public void pop(int count) {
        setTop(stack.size() - count);
    }

    public int normalizeIndex(int index) {
        return index == REGISTRYINDEX ? index : absolute(index);
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(JavaFunction function) {
        push(toLua(function));
    }

    /** Pushes null, Boolean, Number, String, byte[], Map, List/Set and JavaFunction as Lua values. */
    public void pushJavaObject(Object object) {
        push(toLua(object));
    }

    public void pushMapAsTable(Map<?, ?> map) {
        push(toLua(map));
    }

    public void pushSetAsTable(Set<?> set) {
        push(toLua(set));
    }

    // -- Types and checks

    public LuaType type(int index) {
        int i = absolute(index);
        if (index != REGISTRYINDEX && (i < 1 || i > stack.size())) {
            return LuaType.NONE;
        }
        return LuaType.valueOf(value(index).typename().toUpperCase());
    }

    public boolean isNone(int index) {
        return type(index) == LuaType.NONE;
    }

    public boolean isNil(int index) {
        return type(index) == LuaType.NIL;
    }

    public boolean isNoneOrNil(int index) {
        return isNone(index) || isNil(index);
    }

    public boolean isTable(int index) {
        return type(index) == LuaType.TABLE;
    }

    public boolean isString(int index) {
        return value(index).isstring();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public String toString(int index) {
        return isString(index) ? value(index).tojstring() : null;
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argumentError(index, type.name().toLowerCase());
        }
    }

    public String checkString(int index) {
        if (!value(index).isstring()) {
            throw argumentError(index, "string");
        }
        return value(index).tojstring();
    }

    public double checkNumber(int index) {
        if (!value(index).isnumber()) {
            throw argumentError(index, "number");
        }
        return value(index).todouble();
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return value(index).toboolean();
    }

    public boolean checkBoolean(int index, boolean defaultValue) {
        return isNoneOrNil(index) ? defaultValue : checkBoolean(index);
    }

    public byte[] checkBytes(int index) {
        checkString(index);
        LuaString string = value(index).checkstring();
        byte[] bytes = new byte[string.length()];
        string.copyInto(0, bytes, 0, bytes.length);
        return bytes;
    }

    public <T> T checkJavaObject(int index, Class<T> type) {
        Object object = toJava(value(index));
        if (object != null && !(type.isInstance(object) || object instanceof Number && isNumberClass(type))) {
            throw argumentError(index, type.getSimpleName());
        }
        return convert(object, type);
    }

    public <T> ArrayList<T> checkArray(int index, Class<T> type) {
        checkType(index, LuaType.TABLE);
        LuaValue table = value(index);
        ArrayList<T> array = new ArrayList<>();
        for (int i = 1; i <= table.rawlen(); i++) {
            array.add(convert(toJava(table.rawget(i)), type));
        }
        return array;
    }

    public <T> Map<String, T> checkStringKeysMap(int index, Class<T> type) {
        checkType(index, LuaType.TABLE);
        Map<String, T> map = new HashMap<>();
        for (Map.Entry<Object, Object> entry : tableToMap(value(index)).entrySet()) {
            if (entry.getKey() instanceof String) {
                map.put((String) entry.getKey(), convert(entry.getValue(), type));
            }
        }
        return map;
    }

    /** A table as a Bundle: strings, numbers as double, booleans, nested tables as HashMap or ArrayList. */
    public Bundle checkBundle(int index) {
        checkType(index, LuaType.TABLE);
        Bundle bundle = new Bundle();
        for (Map.Entry<Object, Object> entry : tableToMap(value(index)).entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            }
        }
        return bundle;
    }

    // -- Tables and globals

    public void newTable() {
        push(new LuaTable());
    }

    public void getField(int index, String key) {
        push(lua(() -> value(index).get(key)));
    }

    public void setField(int index, String key) {
        LuaValue table = value(index);
        LuaValue value = popValue();
        lua(() -> {
            table.set(key, value);
            return null;
        });
    }

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    public int tableSize(int index) {
        int size = 0;
        LuaValue table = value(index);
        for (LuaValue key = table.next(LuaValue.NIL).arg1(); !key.isnil(); key = table.next(key).arg1()) {
            size++;
        }
        return size;
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void setGlobal(String name) {
        globals.set(name, popValue());
    }

    /** Pops the value on top into the table at index (the registry) and returns its reference. */
    public int ref(int index) {
        // References only count up, and unref never frees one for reuse, unlike luaL_ref, which
        // reuses freed references and answers a nil value with LUA_REFNIL without storing it; here
        // a nil is not stored either but still gets a new number.
        value(index).rawset(++lastReference, popValue());
        return lastReference;
    }

    /** Releases the reference in the table at index (the registry). */
    public void unref(int index, int reference) {
        value(index).rawset(reference, LuaValue.NIL);
    }

    // -- Modules

    /** Fills (or reuses) the module table name with the functions and pushes it. */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaValue loaded = globals.get("package").get("loaded");
        LuaValue module = loaded.get(name);
        if (!module.istable()) {
            module = new LuaTable();
            loaded.set(name, module);
        }
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), toLua(function));
        }
        push(module);
    }

    /** Pushes a new table of the functions. */
    public int pushModuleTable(ModuleFunction[] functions) {
        LuaTable module = new LuaTable();
        for (ModuleFunction function : functions) {
            module.set(function.getName(), toLua(function));
        }
        push(module);
        return 1;
    }

    // -- Conversions between the VM and Java

    private LuaValue toLua(Object object) {
        if (object == null) {
            return LuaValue.NIL;
        } else if (object instanceof LuaValue) {
            return (LuaValue) object;
        } else if (object instanceof Boolean) {
            return LuaValue.valueOf((Boolean) object);
        } else if (object instanceof Number) {
            return LuaValue.valueOf(((Number) object).doubleValue());
        } else if (object instanceof String) {
            return LuaValue.valueOf((String) object);
        } else if (object instanceof byte[]) {
            return LuaValue.valueOf((byte[]) object);
        } else if (object instanceof Map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                table.set(toLua(entry.getKey()), toLua(entry.getValue()));
            }
            return table;
        } else if (object instanceof Collection) {
            LuaTable table = new LuaTable();
            int i = 0;
            for (Object element : (Collection<?>) object) {
                table.rawset(++i, toLua(element));
            }
            return table;
        } else if (object instanceof JavaFunction) {
            return function((JavaFunction) object);
        }
        return LuaValue.userdataOf(object);
    }

    private Object toJava(LuaValue value) {
        if (value.isnil()) {
            return null;
        } else if (value.isboolean()) {
            return value.toboolean();
        } else if (value.type() == LuaValue.TNUMBER) {
            return value.todouble();
        } else if (value.isstring()) {
            return value.tojstring();
        } else if (value.istable()) {
            HashMap<Object, Object> map = tableToMap(value);
            if (!map.isEmpty() && map.size() == value.rawlen()) {
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 1; i <= map.size(); i++) {
                    list.add(map.get((double) i));
                }
                return list;
            }
            return map;
        }
        return value.isuserdata() ? value.touserdata() : value;
    }

    private HashMap<Object, Object> tableToMap(LuaValue table) {
        HashMap<Object, Object> map = new HashMap<>();
        for (Varargs entry = table.next(LuaValue.NIL); !entry.arg1().isnil(); entry = table.next(entry.arg1())) {
            map.put(toJava(entry.arg1()), toJava(entry.arg(2)));
        }
        return map;
    }

    private static boolean isNumberClass(Class<?> type) {
        return type == Integer.class || type == Long.class || type == Float.class || type == Double.class;
    }

    private static <T> T convert(Object object, Class<T> type) {
        if (object instanceof Number && isNumberClass(type)) {
            Number number = (Number) object;
            Object converted = type == Integer.class ? (Object) number.intValue() : type == Long.class
                    ? (Object) number.longValue() : type == Float.class ? (Object) number.floatValue() : number.doubleValue();
            return type.cast(converted);
        }
        return type.cast(object);
    }

    private LuaValue function(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int count = function.invoke(LuaState.this);
                    // The engine does not check the count: one past the stack gives what there is
                    return LuaValue.varargsOf(stack.subList(Math.max(0, stack.size() - count), stack.size()).toArray(new LuaValue[0]));
                } catch (LuaError e) {
                    throw e;
                } catch (LuaRuntimeException e) {
                    throw new LuaError(e.getMessage());
                } catch (Throwable e) {
                    throw new LuaError(e.toString());
                } finally {
                    stack = caller;
                }
            }
        };
    }

    // -- Helpers

    private interface LuaCall {
        LuaValue run();
    }

    private static LuaValue lua(LuaCall call) {
        try {
            return call.run();
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
    }

    private int absolute(int index) {
        return index < 0 && index != REGISTRYINDEX ? stack.size() + index + 1 : index;
    }

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absolute(index);
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    private LuaRuntimeException argumentError(int index, String expected) {
        return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got "
                + (type(index) == LuaType.NONE ? "no value" : value(index).typename()) + ")");
    }
}
