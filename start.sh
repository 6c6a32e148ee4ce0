#!/usr/bin/env bash
# Starts the console on this machine: creates the HSQLDB database from src/main/sql/schema.sql when it
# is absent, then runs Jetty (mvn jetty:run, http://localhost:8080/); WEB-INF/jetty-env.xml starts the
# database server (127.0.0.1:9001) and the embedded ActiveMQ broker (tcp://127.0.0.1:61616).
# Extra arguments go to Maven, e.g. -Djetty.http.port=8081.
set -e
cd "$(dirname "$0")"
DB=db/pmp
if [ ! -f "$DB.properties" ]; then
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
  java -cp "$(cat target/classpath.txt)" org.hsqldb.cmdline.SqlTool \
    --inlineRc="url=jdbc:hsqldb:file:$DB;shutdown=true,user=SA,password=" src/main/sql/schema.sql
fi
exec mvn -B jetty:run -Dpmp.db.path="file:$DB" "$@"
