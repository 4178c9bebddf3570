#!/usr/bin/env bash
# Local broker for trying IPU count: ZooKeeper 3.4.6 and a Kafka 0.8.2.2 broker on localhost,
# run from the jars Maven resolved for this project, in the foreground (Ctrl-C stops both).
set -e
cd "$(dirname "$0")/../.."
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.outputFile=target/broker.classpath
CP=$(cat target/broker.classpath)
java -cp "$CP" -Dlog4j.configuration=file:src/main/resources/log4j.properties org.apache.zookeeper.server.ZooKeeperServerMain 2181 target/zookeeper &
ZK=$!
trap 'kill $ZK' EXIT
sleep 3
java -cp "$CP" -Dlog4j.configuration=file:src/main/resources/log4j.properties kafka.Kafka stubs/kafka/server.properties
