#!/bin/sh
# Starts the central framework <FID> <MID>; the supervisor runs it as "startPP.sh FID MID" in this directory.
# The supervisor and the framework find the process by "FID=<fid> " and "MID=<mid> " on its command line.
cd "$(dirname "$0")/.." || exit 1
exec java -DCONFIG=examples/central.xml -DFID=$1 -DMID=$2 -cp "target/classes:target/test-classes:target/lib/*" \
	PrireDex.PeakPerformance.Framework.PeakPerformance
