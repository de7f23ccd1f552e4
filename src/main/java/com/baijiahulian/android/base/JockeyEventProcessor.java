/*
 * Generates one Java source class per processing round from every class annotated with
 * @JockeyEvent. For each annotated type it adds a static final String field, named by the
 * annotation's value and set to the type's name, to a public final JockeyEventConfig class. It
 * also adds a static getJockeyEventConfigs() that returns those field values as an array. The
 * framework must call init before process, because getPackageName relies on elementUtils.
 */
package com.baijiahulian.android.base;

import com.baijiahulian.android.base.annotations.JockeyEvent;
import com.google.auto.service.AutoService;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;

/**
 * AutoService writes the META-INF/services entry for Processor, which is how javac discovers this
 * processor.
 */
@AutoService(Processor.class)
public class JockeyEventProcessor extends AbstractProcessor {
    /**
     * Assigned in init and read only by getPackageName.
     */
    private Elements elementUtils;

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        // Only @JockeyEvent is claimed, so process sees only elements carrying it.
        return Collections.singleton(JockeyEvent.class.getCanonicalName());
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // 获取所有带 @JockeyEvent 注解类的类
        Set<? extends Element> elements = roundEnv.getElementsAnnotatedWith(JockeyEvent.class);

        // 构建类
        TypeSpec.Builder closetClass = TypeSpec.classBuilder("JockeyEventConfig");
        closetClass.addModifiers(Modifier.FINAL, Modifier.PUBLIC);
        ArrayList<String> classNames = new ArrayList<>();
        String closetPackageName = null;

        // 构建静态属性
        for (Element element : elements) {
            // Assumes every annotated element is a type; any other element kind would fail this
            // cast.
            TypeElement typeElement = (TypeElement) element;
            JockeyEvent jockeyEvent = typeElement.getAnnotation(JockeyEvent.class);
            if (jockeyEvent == null || jockeyEvent.value() == null) {
                continue;
            }

            // Overwritten on each pass, so when annotated classes sit in several packages, the
            // generated class goes into the package of the last one iterated.
            closetPackageName = getPackageName(typeElement);
            // Each value becomes a Java identifier in the generated source, so values must be
            // legal and distinct for that source to compile.
            classNames.add(jockeyEvent.value());
            // For example, class com.x.Foo annotated with value foo yields static final String foo
            // = "com.x.Foo".
            FieldSpec filedSpec = FieldSpec.builder(String.class, jockeyEvent.value())
                    .addModifiers(Modifier.FINAL, Modifier.STATIC)
                    .initializer("$S", typeElement.asType().toString())
                    .build();
            closetClass.addField(filedSpec);
        }

        // Rounds that find no usable annotated classes write nothing and leave the annotation
        // unclaimed.
        if (classNames.size() == 0 || closetPackageName == null) {
            return false;
        }

        // 构建方法
        MethodSpec.Builder methodSpec = MethodSpec.methodBuilder("getJockeyEventConfigs")
                .addModifiers(Modifier.STATIC, Modifier.PUBLIC, Modifier.FINAL)
                .returns(String[].class)
                .addStatement("String[] jockeyEvents = new String[" + classNames.size() + "]");
        // Statements refer to fields by name in the order the values were collected: values a and
        // b emit jockeyEvents[0] = a and jockeyEvents[1] = b.
        for (int i = 0, len = classNames.size(); i < len; i++) {
            methodSpec.addStatement("jockeyEvents[" + i + "] = " + classNames.get(i));
        }
        methodSpec.addStatement("return jockeyEvents");
        closetClass.addMethod(methodSpec.build());

        // 添加到 java 文件
        JavaFile javaFile = JavaFile.builder(closetPackageName, closetClass.build()).build();

        // 输出
        try {
            // If a later round finds annotated classes again, creating JockeyEventConfig a second
            // time raises a FilerException, an IOException that is only printed here; process
            // still returns true.
            javaFile.writeTo(processingEnv.getFiler());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    private String getPackageName(TypeElement type) {
        return elementUtils.getPackageOf(type).getQualifiedName().toString();
    }

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        // super.init also stores processingEnv, which process later uses for its Filer.
        elementUtils = processingEnv.getElementUtils();
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declares the Java 7 source level as the highest this processor claims to support.
        return SourceVersion.RELEASE_7;
    }
}
