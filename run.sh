#!/usr/bin/env bash
# Puts the host together (Eclipse 4.26 from Debian, a few bundles from Maven Central) in .platform,
# then: test (build, and run the tests inside the workbench under Xvfb), start (the workbench with
# the plug-ins, in .platform/workbench, its install location) or discovery (GroupMuliServer's main).
set -e
cd "$(dirname "$0")"
P=$PWD/.platform/plugins
platform() {
	[ -f .platform/ready ] && return
	apt-get update -q && apt-get install -y -q maven xvfb iproute2 junit4 libhamcrest-java libequinox-http-servlet-java \
		libeclipse-ui-ide-application-java libeclipse-ui-navigator-resources-java libequinox-event-java \
		libequinox-http-registry-java libequinox-launcher-java libjetty9-java libservlet-api-java \
		libeclipse-emf-ecore-change-java libbatik-java libcommons-jxpath-java libicu4j-java libjna-java \
		libjna-platform-java libxml-commons-external-java libatinject-jsr330-api-java \
		libgeronimo-annotation-1.3-spec-java libxz-java
	mkdir -p $P
	for j in atinject-jsr330-api-1.0 geronimo-annotation-1.3-spec xml-apis-ext-1.4.01 batik-css batik-util batik-i18n \
		batik-gui-util commons-jxpath eclipse-emf-ecore-change-2.14.0 icu4j-60.2 jna-5.13.0 jna-platform-5.13.0 xz-1.9 \
		servlet-api-4.0.1 jetty9-{server,http,io,util,util-ajax,servlet,security,jmx} hamcrest-2.2; do
		cp /usr/share/java/$j.jar $P/
	done
	# Debian's junit4 manifest has a continuation line with two leading spaces, which Tycho rejects.
	python3 -c 'import zipfile,sys; s=zipfile.ZipFile(sys.argv[1]); d=zipfile.ZipFile(sys.argv[2],"w")
for i in s.infolist(): b=s.read(i); d.writestr(i, b.replace(b"\n  ", b"\n ") if i.filename=="META-INF/MANIFEST.MF" else b)
d.close()' /usr/share/java/junit4.jar $P/junit4.jar
	O=org.osgi:org.osgi.service E=org.eclipse.platform:org.eclipse
	for a in org.apache.felix:org.apache.felix.scr:2.2.4 org.osgi:org.osgi.util.promise:1.2.0 \
		org.osgi:org.osgi.util.function:1.2.0 $O.prefs:1.1.2 $O.cm:1.6.1 $O.component:1.5.1 $O.device:1.1.1 \
		$O.event:1.4.1 $O.metatype:1.4.1 $O.provisioning:1.2.0 $O.upnp:1.2.1 $O.useradmin:1.1.1 $O.wireadmin:1.0.2 \
		org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72 $E.swt:3.122.0 \
		$E.swt.gtk.linux.$(uname -m | sed s/arm64/aarch64/):3.122.0 $E.equinox.http.jetty:3.7.600 \
		commons-lang:commons-lang:2.6 com.h2database:h2:2.2.224; do
		(cd $P && mvn -q -B dependency:copy -Dartifact=$a -DoutputDirectory=.)
	done
	touch .platform/ready
}
platform
case "$1" in
test)
	# The tests run discovery, which joins 238.0.0.1: keep that group on this machine.
	ip link set lo multicast on && ip route replace 238.0.0.1/32 dev lo
	xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B clean verify ;;
discovery)
	[ -d cftcard.webServer/target/classes ] || mvn -B -q package -DskipTests
	exec java -cp cftcard.webServer/target/classes com.veldanex.webServer.GroupMuliServer ;;
start)
	shift
	W=$PWD/.platform/workbench
	[ -f cftcard.webServer/target/cftcard.webServer-1.0.0-SNAPSHOT.jar ] || mvn -B -q package -DskipTests
	rm -rf $W/plugins $W/configuration && mkdir -p $W/plugins/cftcard.dining $W/configuration
	cp stubs/target/*.jar cftcard.{swt,server,phonic,webServer}/target/*.jar $W/plugins/
	unzip -q cftcard.dining/target/cftcard.dining-*.jar -d $W/plugins/cftcard.dining
	[ -f $W/customization.ini ] || echo org.eclipse.urischeme/skipAutoRegistration=true > $W/customization.ini
	b=
	for j in /usr/lib/eclipse/plugins/*.jar $P/*.jar $W/plugins/*; do
		case ${j##*/} in
		org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;;
		org.apache.felix.scr*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) s=@2:start ;;
		org.eclipse.core.runtime_*|org.eclipse.equinox.http.servlet_*|org.eclipse.equinox.http.registry_*|cftcard.phonic*) s=@4:start ;;
		*) s= ;;
		esac
		b=$b${b:+,}reference:file:$j$s
	done
	printf '%s\n' "osgi.framework=file:$(ls /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar)" "osgi.bundles=$b" \
		osgi.bundles.defaultStartLevel=4 eclipse.application=org.eclipse.ui.ide.workbench > $W/configuration/config.ini
	exec java -Dorg.eclipse.equinox.http.jetty.autostart=false -Dorg.eclipse.swt.internal.SessionManagerDBus.disable=true \
		-jar /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar -install $W -configuration $W/configuration \
		-data $W/workspace -pluginCustomization $W/customization.ini -consoleLog "$@" ;;
*)
	echo "usage: $0 test|start|discovery" >&2; exit 2 ;;
esac
