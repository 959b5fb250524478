USES_PROJECTS = log4j \
	base
