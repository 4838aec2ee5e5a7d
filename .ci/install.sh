#!/usr/bin/env bash
# Installs what the build needs: Debian's Eclipse 4.26 jars, SWT, Xvfb, and puts the flat jars
# into the local Maven repository as debian:<jar name>:4.26 with one aggregate pom
# debian:eclipse-platform:4.26 that the plug-in modules depend on.
set -euo pipefail
PKGS="libeclipse-jdt-debug-java libeclipse-jdt-debug-ui-java libeclipse-jdt-ui-java
libeclipse-jdt-junit-core-java libeclipse-jdt-launching-java libeclipse-debug-ui-java
libeclipse-ui-console-java libeclipse-ui-workbench-java libeclipse-jface-java libeclipse-emf-ecore-java
libeclipse-core-resources-java libswt-gtk-4-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni libicu4j-java
xvfb xauth"
missing=""
for p in $PKGS; do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi
repo="${MAVEN_REPO:-$HOME/.m2/repository}/debian"
deps=""
cd /usr/share/java
for jar in eclipse-*.jar equinox-common.jar equinox-registry.jar equinox-preferences.jar equinox-app.jar \
    equinox-security.jar org.eclipse.swt.jar icu4j.jar osgi.cmpn.jar; do
  case "$jar" in *-[0-9]*.jar) continue;; esac
  name="${jar%.jar}"
  dir="$repo/$name/4.26"
  mkdir -p "$dir"
  cp -f "$(readlink -f "$jar")" "$dir/$name-4.26.jar"
  printf '<project><modelVersion>4.0.0</modelVersion><groupId>debian</groupId><artifactId>%s</artifactId><version>4.26</version></project>\n' "$name" > "$dir/$name-4.26.pom"
  deps="$deps<dependency><groupId>debian</groupId><artifactId>$name</artifactId><version>4.26</version></dependency>"
done
dir="$repo/eclipse-platform/4.26"
mkdir -p "$dir"
printf '<project><modelVersion>4.0.0</modelVersion><groupId>debian</groupId><artifactId>eclipse-platform</artifactId><version>4.26</version><packaging>pom</packaging><dependencies>%s</dependencies></project>\n' "$deps" > "$dir/eclipse-platform-4.26.pom"
